/*
 * Checks how StatisticsReporter stores, posts and deletes single reports and how it sends counters
 * once a day. The tests run against the shared GameServer, or against a bare HttpServer from
 * Host.replying that answers with fixed bytes and counts requests. Components come from AppEngine
 * by byte id, 1 for the reporter and 4 for the database manager, and the statistics_info table is
 * emptied before each use so that rows from earlier tests do not count.
 */
package com.garbelix.flash;

import static org.junit.Assert.assertEquals;

import com.a.a.a.e;
import com.garbelix.flash.cache.ConfigStore;
import com.garbelix.flash.database.DatabaseManager;
import com.garbelix.flash.database.StatisticsTableManager;
import com.garbelix.flash.engine.AppEngine;
import com.garbelix.flash.engine.statistics.StatisticsManager;
import com.garbelix.flash.engine.statistics.StatisticsReporter;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicInteger;

import stubs.server.GameServer;

@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {

    private static StatisticsReporter reporter() {
        return (StatisticsReporter) AppEngine.getInstance().getComponent((byte) 1);
    }

    /** The statistics_info table, emptied. */
    private static StatisticsTableManager emptyTable() {
        StatisticsTableManager table = (StatisticsTableManager) ((DatabaseManager) AppEngine.getInstance()
                .getComponent((byte) 4)).getTableManager("statistics_info");
        // Deletes exactly the rows just read, which empties the table.
        table.deleteStatisticInfo(table.getAllStatisticInfo());
        return table;
    }

    @Test
    public void reportIsStoredPostedAndDeletedOnceTheServerKeepsIt() throws Exception {
        GameServer server = Host.server();
        StatisticsTableManager table = emptyTable();
        // The nanoTime suffix makes this report's line unique among the records the shared server
        // kept from other tests.
        String tag = "report " + System.nanoTime();

        reporter().reportInfo(7, tag);

        assertEquals(1, table.getAllStatisticInfo().size());
        // The record line must start with a four-digit year and hold the 7 and the tag, with |
        // between the fields.
        Host.waitFor(() -> server.statRecords().stream().anyMatch(r -> r.matches("\\d{4}-.*\\|7\\|.*\\|" + tag)));
        // The row goes only after the post is kept; both happen asynchronously, hence waitFor.
        Host.waitFor(() -> table.getAllStatisticInfo().isEmpty());
    }

    @Test
    public void emptyReplyKeepsReportsUpToTheCap() throws Exception {
        Host.server();
        StatisticsTableManager table = emptyTable();
        ConfigStore.putInt("dropedStatusCnt", 0);
        AtomicInteger answered = new AtomicInteger();
        // An empty reply does not confirm a report, so each one stays in the table.
        HttpServer quiet = Host.replying(new byte[0], answered);
        try {
            for (int i = 0; i < 12; i++) {
                reporter().reportInfo(7, "kept " + i);
                Thread.sleep(3); // rows are told apart by their time in ms
            }
            // After all 12 posts are answered, one more second lets the app finish handling the
            // replies before the table is read.
            Host.waitFor(() -> answered.get() == 12);
            long end = System.currentTimeMillis() + 1000;
            Host.waitFor(() -> System.currentTimeMillis() > end);
        } finally {
            quiet.stop(0);
            Host.server();
        }
        // Of 12 reports left unconfirmed the table keeps 10, and dropedStatusCnt counts the 2 over
        // the cap.
        assertEquals(10, table.getAllStatisticInfo().size());
        assertEquals(2, ConfigStore.getInt("dropedStatusCnt"));

        Host.launch(); // the next start of the app sends the kept reports
        Host.waitFor(() -> table.getAllStatisticInfo().isEmpty());
    }

    @Test
    public void countersStayWhenTheReplyConfirmsNothing() throws Exception {
        e notDecodable = new e(); // a reply packet whose response is no status
        notDecodable.a("UTF-8");
        notDecodable.a("rsp", "ok");
        // Two replies that confirm nothing: raw bytes that are no packet, and a packet whose rsp
        // is a string instead of a status; after either, k13 must still be 1.
        for (byte[] reply : new byte[][] {"ok".getBytes(), notDecodable.a()}) {
            ConfigStore.putInt("k13", 1);
            // A submit_time of 0 makes the counters due, so submitPending actually posts them.
            ConfigStore.putLong("submit_time", 0L);
            AtomicInteger answered = new AtomicInteger();
            HttpServer server = Host.replying(reply, answered);
            try {
                reporter().submitPending(); // as a start of the app does
                Host.waitFor(() -> answered.get() == 1);
                long end = System.currentTimeMillis() + 500;
                Host.waitFor(() -> System.currentTimeMillis() > end);
            } finally {
                server.stop(0);
                Host.server();
            }
            assertEquals(1, ConfigStore.getInt("k13"));
        }
    }

    @Test
    public void countersAreSentOnceADayAndResetOnStateZero() throws Exception {
        GameServer server = Host.server();
        // Zeroes every counter so that only the three increments below are sent.
        for (String key : StatisticsManager.statKeys) {
            ConfigStore.putInt(key, 0);
        }
        ConfigStore.putLong("submit_time", 0L);
        StatisticsReporter.incrementCounter("k13");
        StatisticsReporter.incrementCounter("k13");
        StatisticsReporter.incrementCounter("k35");
        // The shared server may already hold counter posts from other tests; the new one is read
        // at this index.
        int sent = server.statCounters().size();

        Host.launch(); // a start of the app sends the counters

        Host.waitFor(() -> ConfigStore.getInt("k13") == 0 && ConfigStore.getInt("k35") == 0);
        // k13 was incremented twice and k35 once, and both are back to 0 after the server's reply.
        assertEquals("13=2 19=1", server.statCounters().get(sent)); // eKey = place in statKeys
        StatisticsReporter.incrementCounter("k13");
        Host.launch(); // same day: nothing sent
        long end = System.currentTimeMillis() + 1000;
        Host.waitFor(() -> System.currentTimeMillis() > end);
        assertEquals(sent + 1, server.statCounters().size());
        // The increment made after the send stays at 1, as no second send happened that day.
        assertEquals(1, ConfigStore.getInt("k13"));
    }
}
