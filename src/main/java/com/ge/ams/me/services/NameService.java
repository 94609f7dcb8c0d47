/*
 * Serves type-ahead name lookups by passing a class and prefix, or only a prefix for group names,
 * to the name repository and returning its list unchanged.
 */
package com.ge.ams.me.services;

import com.ge.ams.domain.TypeAheadName;
import com.ge.ams.me.Names;

import java.util.List;

import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Component
@Transactional(propagation = Propagation.REQUIRED)
public class NameService extends ServiceBase implements Names {

	@Override
	public <T> List<TypeAheadName> queryNamesStartWith(Class<T> clz, String startWith) {
		return nameRepository.queryNamesStartWith(clz, startWith);
	}

	@Override
	public List<TypeAheadName> queryGroupNames(String startWith) {
		return nameRepository.queryGroupNames(startWith);
	}

}
