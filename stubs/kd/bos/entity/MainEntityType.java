/*
 * Stand-in for the host platform's main entity type: an entity type and, per operation key, the
 * plug-in and validator classes the operation runner creates (from src/main/resources/metadata).
 */
package kd.bos.entity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainEntityType extends EntityType {

    private final Map<String, List<String>> operations = new HashMap<>();

    public MainEntityType(String name) {
        super(name);
    }

    public Map<String, List<String>> getOperations() {
        return operations;
    }
}
