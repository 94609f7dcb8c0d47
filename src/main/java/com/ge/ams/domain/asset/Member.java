package com.ge.ams.domain.asset;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A named member of an asset holding non-serialized parts: part uri to the quantities of that part.
 * Persisted as {@link AssetMemberFragment} rows.
 */
public class Member {

    private String memberName;

    private final Map<String, List<Long>> nonSerilizedParts = new LinkedHashMap<>();

    public String getMemberName() {
        return memberName;
    }

    public Member setMemberName(String memberName) {
        this.memberName = memberName;
        return this;
    }

    public Map<String, List<Long>> getNonSerilizedParts() {
        return nonSerilizedParts;
    }
}
