/*
 * Produces a JPQL fragment that an outer query appends to keep only rows whose id is returned by a
 * sub-query over the given entity type, joined through DomainObjectGroup to GroupIndex. The caller
 * must bind the two named parameters it leaves open, :groups and :groupCount.
 */
package com.ge.ams.repository.sql;

/**
 * Builds the sub-query that restricts domain objects to those belonging to all of the given groups
 */

public class DomainObjectGroupQueryHelper {

    @SuppressWarnings({ "rawtypes" })
    public static String getGroupByQuery(String domainObjectAlias, Class domainObject){
        
        String innerClassName = domainObject.getSimpleName();
        String innerAlias = innerClassName.toLowerCase();

        // A row passes when its groups reach, through GroupIndex descendants, as many distinct
        // ancestors from :groups as :groupCount. For example, groups [A, B] with groupCount 2
        // require that both A and B are covered.
        return " and "+ domainObjectAlias + ".id in (select " + innerAlias +".id from "+
                        innerClassName + " "+ innerAlias+ ", GroupIndex groupIndex, DomainObjectGroup domainObjectGroup where "+innerAlias+
                        ".uri = domainObjectGroup.domainObjectUri and domainObjectGroup.groupUri = groupIndex.descendantUri"+
                        " and groupIndex.ancestorUri in (:groups) group by "+innerAlias+
                        ".id having count(distinct groupIndex.ancestorUri) = :groupCount) ";
    }
}
