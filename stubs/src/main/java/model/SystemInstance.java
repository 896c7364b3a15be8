/* Stand-in for the system model's SystemInstance (not the real library): the configured
   system (its entities, e.g. an OMSSystem) as the product driver found it. */
package model;

import java.util.ArrayList;
import java.util.List;

public class SystemInstance {

    private final List<BaseClass> entities = new ArrayList<BaseClass>();

    public SystemInstance() {
    }

    public void addEntity(BaseClass entity) {
        entities.add(entity);
    }

    public List<BaseClass> getEntities() {
        return entities;
    }
}
