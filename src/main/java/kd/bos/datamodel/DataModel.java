package kd.bos.datamodel;

import java.util.ArrayList;
import java.util.List;

public abstract class DataModel extends DMObject {

    private List<DMObject> items = new ArrayList<>(10);

    /**
     * The model's own list of top-level objects; changes to it change the model.
     */
    public List<DMObject> getItems() {
        return items;
    }
}
