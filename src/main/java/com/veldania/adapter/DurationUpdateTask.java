/*
 * Runnable posted to the UI thread that makes the adapter redraw one row once its video duration
 * is known.
 */
package com.veldania.adapter;

class DurationUpdateTask implements Runnable{
	final int position;

	final RelatedVideoAdapter adapter;

	DurationUpdateTask(RelatedVideoAdapter adapter, final int position){
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public void run() {
		adapter.notifyItemChanged(position);
	}
}
