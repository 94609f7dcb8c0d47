/*
 * Carries one query's items and total count, plus response headers and a status that stays -1
 * until set.
 */
package com.ge.ams.domain.query;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QueryResult<T> {

	public List<T> items = new ArrayList<T>();
	public long total;

	public Map<String, String> headers = new HashMap<String, String>();
	public int status = -1;

}
