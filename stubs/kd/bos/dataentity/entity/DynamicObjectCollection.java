/*
 * Stand-in for the host platform's entry (sub-table) rows: a list of rows.
 */
package kd.bos.dataentity.entity;

import java.util.ArrayList;

public class DynamicObjectCollection extends ArrayList<DynamicObject> {
}
