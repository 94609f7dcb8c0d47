/*
 * Collects parameters and renders them as one parenthesized OR of their fragments, each given the
 * same aliases and parameter map. size reports how many were added, and an empty list renders
 * "()".
 */
package com.ge.ams.domain.query;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class OrQParam extends QParam {

    private List<QParam> qparams = new ArrayList<QParam>();
    
    @Override
    public int size() {
        return qparams.size();
    }
    
    @Override
    public void add(QParam param) {
        // Unlike the single-parameter merge, adding here appends, and duplicates are kept.
        this.qparams.add(param);
    }

    @Override
    public String toJPQL(String attributeTableAlias, String attributeField, String valueTableAlias, Map<String,Object> params) {
        StringBuilder buf = new StringBuilder();
        buf.append('(');
        for(int i=0; i<qparams.size(); ++i) {
            if (i > 0){
                buf.append(" or ");
            }
            buf.append(qparams.get(i).toJPQL(attributeTableAlias, attributeField, valueTableAlias,params));
        }
        buf.append(')');
        return buf.toString();
    }

}
