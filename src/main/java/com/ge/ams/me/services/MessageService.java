/*
 * Provides a broadcast wake-up between threads through one lock and its condition. Waiters block
 * until sendNotification wakes all of them, or until an optional timeout in milliseconds passes.
 * Nothing records that a signal happened, so a notification sent while no thread is waiting is
 * lost.
 */
package com.ge.ams.me.services;

import com.ge.ams.me.Messages;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.springframework.stereotype.Component;

@Component
public class MessageService implements Messages {

    Lock lock = new ReentrantLock();
    Condition cond = lock.newCondition();

    private MessageService() {
    }
	
	@Override
	public void sendNotification(){
        try {
            lock.lock();
            // signalAll must be called while holding the lock, which is why it sits between lock
            // and unlock.
            cond.signalAll();

        } finally {
            lock.unlock();
        }
    }
	
	public void waitNotification(){
        try {
            lock.lock();
            // await releases the lock while blocked and re-acquires it before returning. An
            // interrupt is swallowed but the thread's interrupt flag is restored.
            cond.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            lock.unlock();
        }
    }
	
	public void waitNotification(long timeout){
        try {
            lock.lock();
            // The boolean from await is ignored, so callers cannot tell a timeout from a signal. A
            // spurious wake-up can also return early.
            cond.await(timeout, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            lock.unlock();
        }
    }
}
