package kd.bos.datamodel;

/**
 * Base of every data-model object: the number is the code used in scripts and comparisons, the
 * name is what messages show.
 */
public abstract class DMObject {

    protected String number;

    private String name;

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Hook for subclasses; does nothing here.
     */
    public void createProperty() {
    }
}
