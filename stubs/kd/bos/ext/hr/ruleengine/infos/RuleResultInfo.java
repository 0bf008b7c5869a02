/*
 * Stand-in for the host platform's rule engine result: the list of chosen values, read from JSON.
 */
package kd.bos.ext.hr.ruleengine.infos;

import java.util.ArrayList;
import java.util.List;

public class RuleResultInfo {

    private List<ResultItem> resultList = new ArrayList<>();

    public List<ResultItem> getResultList() {
        return resultList;
    }

    public void setResultList(List<ResultItem> resultList) {
        this.resultList = resultList;
    }

    public static class ResultItem {

        private String value;

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }
}
