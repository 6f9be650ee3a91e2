/*
 * Holds a mutable list of DMObject items, and createProperty forwards that call to each item in
 * list order.
 */
package kd.bos.datamodel;

import java.util.ArrayList;
import java.util.List;

public class Package extends DMObject {

    private List<DMObject> item = new ArrayList<DMObject>(10);

    public List<DMObject> getItem(){
        return item;
    }

    @Override
    public void createProperty() {
        for (DMObject dmObject : item) {
            dmObject.createProperty();
        }
    }
}
