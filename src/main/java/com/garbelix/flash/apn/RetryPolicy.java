/*
 * Decides after each failed attempt whether to try again. An attempt number above five always
 * stops. Otherwise the exception's exact class is looked up in two static sets: listed network
 * errors retry, interrupted I/O and TLS handshake failures stop, and any other exception, or none,
 * retries. A socket timeout also lengthens the requester's timeout, and each retry first sleeps
 * 1.5 seconds on the calling thread.
 */
package com.garbelix.flash.apn;

import android.os.SystemClock;

import java.io.EOFException;
import java.io.InterruptedIOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.HashSet;

import javax.net.ssl.SSLHandshakeException;

import org.apache.http.NoHttpResponseException;

import com.garbelix.flash.cache.Logger;

public final class RetryPolicy {
    /**
     * Matched through getClass, so subclasses of these exceptions do not count as listed.
     */
    private static HashSet retryableExceptions = new HashSet();
    private static HashSet nonRetryableExceptions;
    private final int maxRetries;
    private BaseRequester requester;
    /** The requester's timeout before any retry; each longer timeout is a multiple of it. */
    private final int baseTimeout;

    static {
        nonRetryableExceptions = new HashSet();

        retryableExceptions.add(NoHttpResponseException.class);
        retryableExceptions.add(UnknownHostException.class);
        retryableExceptions.add(SocketTimeoutException.class);
        retryableExceptions.add(EOFException.class);

        nonRetryableExceptions.add(InterruptedIOException.class);
        nonRetryableExceptions.add(SSLHandshakeException.class);
    }

    public RetryPolicy(BaseRequester requester) {
        this.maxRetries = 5;
        this.requester = requester;
        // 0 without a requester; the timeout increase is skipped in that case anyway, because
        // requester is null.
        this.baseTimeout = requester != null ? requester.getTimeout() : 0;
    }

    /** Decides whether to retry after the given failure, sleeping before a retry. */
    public final boolean shouldRetry(Exception exception, int attempt) {
        boolean retry = true;

        if (exception instanceof NullPointerException) {
            Logger.error("RetryCounter", "Retry NullPointerException:" + exception.getMessage());
        }

        // Attempts up to and including 5 may retry; attempt 6, for example, returns false whatever
        // the exception.
        retry = attempt <= this.maxRetries;
        if (retry) {
            if (exception != null && retryableExceptions.contains(exception.getClass())) {

                // Give the next attempt a longer timeout.
                if (exception instanceof SocketTimeoutException && this.requester != null) {
                    // With a base of 15000, attempt 2 sets 15000 * 3 = 45000.
                    this.requester.adjustTimeout(this.baseTimeout * (attempt + 1));
                }

                retry = true;
            } else {
                retry = exception == null || !nonRetryableExceptions.contains(exception.getClass());
            }
        }

        if (retry) {
            // Blocks the caller for 1500 ms before returning true.
            SystemClock.sleep(1500L);
        } else if (exception != null) {
            exception.printStackTrace();
        }

        return retry;
    }
}
