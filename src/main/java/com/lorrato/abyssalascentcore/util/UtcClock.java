/*
 * Keeps a UTC reading by pairing one fetched epoch time with the monotonic nanosecond counter at
 * the moment it was taken, then extrapolating from that pair on every read. The sync entry points
 * record the attempt time and call fetch. fetch tries each service through read and replaces the
 * shared anchor on the first success; if all fail and no anchor exists yet, it stores the local
 * wall clock instead. The anchor and the network flag are volatile fields written by whichever
 * thread syncs and read by any caller of now or fromNetwork. Nothing is readable until some sync
 * has run at least once.
 */
package com.lorrato.abyssalascentcore.util;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.OptionalLong;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicLong;

import org.slf4j.Logger;

/**
 * A UTC clock read from web time services.
 *
 * The services are tried in order until one answers. If none ever has, this
 * machine's clock stands in. Syncs asked for less than a minute after the
 * last attempt are skipped.
 */
public final class UtcClock {

    private static final Logger LOGGER = LogUtils.getLogger();

    // tried in this order; the last one only gives its time in the Date header
    private static final String[] SERVICES = {
            "https://time.now/developer/api/ip",
            "https://timeapi.io/api/time/current/zone?timeZone=UTC",
            "https://www.cloudflare.com/",
    };

    /**
     * Compared in syncAsync against the nanosecond gap converted to milliseconds; syncBlocking
     * ignores it.
     */
    private static final long MIN_GAP_MILLIS = 60_000L;

    /**
     * utcMillis is epoch milliseconds from a service or the local clock; nanos is the
     * System.nanoTime value taken to match it, so only differences of nanos carry meaning.
     */
    private record Anchor(long utcMillis, long nanos) {}

    /**
     * Null until the first fetch finishes; it is replaced as a whole record, so a reader never
     * pairs the time of one fetch with the counter of another.
     */
    private static volatile Anchor anchor;
    // whether a service has ever given the time, and not only this machine's
    // clock standing in for one
    private static volatile boolean network;
    /**
     * Long.MIN_VALUE means no attempt yet; otherwise it holds the System.nanoTime of the latest
     * attempt, set before fetching so failed attempts also start the minute.
     */
    private static final AtomicLong lastAttempt = new AtomicLong(Long.MIN_VALUE);

    private UtcClock() {}

    /** UTC now in milliseconds, or empty before the first sync. */
    public static OptionalLong now() {
        Anchor a = anchor;
        if (a == null) return OptionalLong.empty();
        // Example: utcMillis 10_000 and 2_500_000 ns elapsed since nanos gives 10_002; the
        // division drops any sub-millisecond remainder.
        return OptionalLong.of(a.utcMillis + (System.nanoTime() - a.nanos) / 1_000_000L);
    }

    /**
     * Sync unless one was attempted within the last minute. A skipped sync
     * reports whether the clock holds a time at all; otherwise the flag tells
     * whether a service answered.
     */
    public static CompletableFuture<Boolean> syncAsync() {
        long now = System.nanoTime();
        long was = lastAttempt.get();
        // Example: an attempt 30 s ago gives 30_000 < 60_000, so no request is made.
        if (was != Long.MIN_VALUE && (now - was) / 1_000_000L < MIN_GAP_MILLIS)
            return CompletableFuture.completedFuture(anchor != null);
        lastAttempt.set(now);
        // Runs on the common pool by default and gives each service 4000 ms to connect and 4000 ms
        // to read.
        return CompletableFuture.supplyAsync(() -> fetch(4000));
    }

    /** Syncs on the calling thread, whenever the last attempt was. */
    public static boolean syncBlocking(int timeoutMillis) {
        lastAttempt.set(System.nanoTime());
        // The timeout applies per service and per phase, so when every service fails slowly the
        // call can block for several times its value.
        return fetch(Math.max(500, timeoutMillis));
    }

    /** Walks the services in order and keeps the time of the first one that answers. */
    private static boolean fetch(int timeoutMillis) {
        int each = Math.max(500, timeoutMillis);
        for (String service : SERVICES) {
            long before = System.nanoTime();
            try {
                long utc = read(service, each);
                long after = System.nanoTime();
                // the reply left somewhere inside the round trip, so it is taken
                // to have arrived at its middle
                anchor = new Anchor(utc, before + (after - before) / 2);
                network = true;
                return true;
            } catch (IOException | RuntimeException e) {
                // I/O errors, bad statuses, JSON errors and parse failures all land here and move
                // the loop on to the next service.
                LOGGER.debug("Time service {} gave no time: {}", service, e.toString());
            }
        }
        if (anchor != null)
            LOGGER.warn("No time service answered; carrying on from the last time fetched");
        else {
            // nothing fetched yet: this machine's clock stands in
            LOGGER.warn("No time service answered; using this machine's clock until one does");
            // network stays false, so fromNetwork keeps reporting false while this local time is
            // in use.
            anchor = new Anchor(System.currentTimeMillis(), System.nanoTime());
        }
        return false;
    }

    /** Whether a service answered at some point. */
    public static boolean fromNetwork() {
        return network && anchor != null;
    }

    private static long read(String service, int timeoutMillis) throws IOException {
        // Each call opens its own connection, and the finally block disconnects it on every path,
        // including failures.
        HttpURLConnection connection = (HttpURLConnection) new URL(service).openConnection();
        connection.setConnectTimeout(timeoutMillis);
        connection.setReadTimeout(timeoutMillis);
        connection.setRequestProperty("User-Agent", "abyssalascentcore");
        connection.setRequestProperty("Accept", "application/json");
        try {
            // Any status outside 200 to 299 is rejected as a failure of this service.
            if (connection.getResponseCode() / 100 != 2)
                throw new IOException("HTTP " + connection.getResponseCode());

            // The JSON services are recognised by a substring of their address. The keys are tried
            // in order: an ISO instant, then seconds since the epoch scaled to milliseconds, then
            // a date-time without a zone, read as UTC.
            if (service.contains("time.now") || service.contains("timeapi.io")) {
                try (InputStreamReader in = new InputStreamReader(
                        connection.getInputStream(), StandardCharsets.UTF_8)) {
                    JsonObject obj = JsonParser.parseReader(in).getAsJsonObject();
                    if (obj.has("utc_datetime"))
                        return Instant.parse(obj.get("utc_datetime").getAsString()).toEpochMilli();
                    if (obj.has("unixtime"))
                        return obj.get("unixtime").getAsLong() * 1000L;
                    if (obj.has("dateTime"))
                        return java.time.LocalDateTime.parse(obj.get("dateTime").getAsString())
                                .toInstant(java.time.ZoneOffset.UTC).toEpochMilli();
                    throw new IOException("no time in the answer");
                }
            }
            // any other service: the time from the Date header
            return java.time.ZonedDateTime.parse(
                    connection.getHeaderField("Date"), java.time.format.DateTimeFormatter.RFC_1123_DATE_TIME)
                    .toInstant().toEpochMilli();
        } finally {
            connection.disconnect();
        }
    }
}
