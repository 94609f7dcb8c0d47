package com.ge.ams.domain.async;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * A queued asynchronous command (its JSON), READY until processed or FAIL after the retries.
 * Not a BaseDomainObject: it is read on the executor thread before a tenant is put into the RequestContext.
 */
@Entity
@Table(name = "async_event")
public class AsyncEvent {

    @Id
    @GeneratedValue
    private Long id;

    @Column(name = "status", nullable = false)
    private String status = "READY";

    @Column(name = "command_string", columnDefinition = "text", nullable = false)
    private String commandString;

    protected AsyncEvent() {
        // for persistence
    }

    public AsyncEvent(String commandString) {
        this.commandString = commandString;
    }

    public Long getId() {
        return id;
    }

    public String getCommandString() {
        return commandString;
    }
}
