/*
 * Flags as new every tale whose since value exceeds the stored last version, on each broadcast
 * received.
 */
package hu.zalrora.msd.CreepyTales;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Vector;

public class packageReplaceReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Vector<Tale> allTales = Tale.getAll(context);
		int lastVersion = Database.getLastVersion(context);
		for(Tale t : allTales) {
			// Tales with since equal to the last version are not flagged.
			if (t.getSince() > lastVersion) {
				Database.addNewTale(context, t.getId());
			}
		}
	}
}
