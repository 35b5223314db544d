/*
 * Writes one frequency-cap row for campaign 4242 from "cap_test", then reads it back through
 * query(ad, from) with an ApkAdEntity carrying the same campaign id. The second insert, the update
 * and the two queries show that campaign and from together key the row. The update changes the
 * display count, and the read still holds the cap and tc values from the first insert.
 */
package com.mobvista.sdk.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.mobvista.sdk.ad.entity.ApkAdEntity;
import com.mobvista.sdk.ad.entity.FrequenceCapEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The frequency-cap table in adn.db, made by AdnDBHelper over BaseDbHelper. */
@RunWith(RobolectricTestRunner.class)
public class FrequenceCapOperatorTest {

    @Test
    public void rowIsWrittenReadUpdatedAndKeyedByCampaignAndFrom() {
        FrequenceCapOperator op = new FrequenceCapOperator(RuntimeEnvironment.getApplication());
        FrequenceCapEntity cap = new FrequenceCapEntity();
        cap.setCampaignId(4242);
        cap.setFrom("cap_test");
        cap.setFcCount(3);
        cap.setDisplayCount(1);
        cap.setTc(1000);
        assertTrue(op.insert(cap) > 0);
        // A second insert of the same campaign and from returns -1 instead of adding a row.
        assertEquals(-1, op.insert(cap));

        ApkAdEntity ad = new ApkAdEntity();
        ad.setCampaignid(4242L);
        cap.setDisplayCount(2);
        // Update is keyed by the from string given, not only by the entity's own fields.
        op.update(cap, "cap_test");
        FrequenceCapEntity read = op.query(ad, "cap_test");
        assertEquals(2, read.getDisplayCount());
        assertEquals(3, read.getFcCount());
        assertEquals(1000, read.getTc());
        // The same campaign under another from finds no row and returns null.
        assertNull(op.query(ad, "appwall"));
    }
}
