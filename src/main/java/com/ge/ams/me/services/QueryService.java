/*
 * A read-only transactional service base with no members of its own.
 */
package com.ge.ams.me.services;

import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Component
@Transactional(readOnly = true)
public class QueryService extends ServiceBase {
}
