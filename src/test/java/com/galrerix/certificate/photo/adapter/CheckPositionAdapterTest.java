/*
 * Checks selectPosition through VipConfigAdapter with three rows. Choosing the current row 0 or
 * the missing row 3 returns false and notifies nothing. Choosing row 2 returns true, moves
 * position and redraws the old row and then the new one.
 */
package com.galrerix.certificate.photo.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import com.galrerix.certificate.photo.loginAndVip.model.VipGoodsModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** BaseCheckPositionAdapter.selectPosition, through the VIP plan list that uses it. */
public class CheckPositionAdapterTest {

    @Test
    public void selectPositionMovesOnlyToAnotherExistingRow() {
        VipConfigAdapter adapter = new VipConfigAdapter();
        adapter.setList(Arrays.asList(new VipGoodsModel(), new VipGoodsModel(), new VipGoodsModel()));
        List<Integer> redrawn = new ArrayList<>();
        // notifyItemChanged reaches this three-argument form with a null payload, so the start
        // index of each redrawn row is recorded.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeChanged(int start, int count, Object payload) {
                redrawn.add(start);
            }
        });

        assertFalse(adapter.selectPosition(0));
        assertFalse(adapter.selectPosition(3));
        assertEquals(0, adapter.position);
        assertTrue(redrawn.isEmpty());

        assertTrue(adapter.selectPosition(2));
        assertEquals(2, adapter.position);
        // Row 0 is the old selection redrawn first; row 2 is the new selection.
        assertEquals(Arrays.asList(0, 2), redrawn);
    }
}
