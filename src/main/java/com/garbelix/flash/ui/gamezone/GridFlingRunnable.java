package com.garbelix.flash.ui.gamezone;

/**
 * Drives a grid fling frame by frame by re-posting itself while the scroller runs.
 */
public final class GridFlingRunnable implements Runnable {
	final GameGrid grid;

	public GridFlingRunnable(GameGrid grid) {
		this.grid = grid;
		running = false;
	}

	public void run() {
		if (running) {
			boolean flag = grid.scroller.computeScrollOffset();
			int i = grid.scroller.getCurrX();
			// Moves by the change since the last frame, not by an absolute position.
			int j = lastX - i;
			grid.scrollBy(j);
			if (flag) {
				lastX = i;
				grid.post(this);
			} else {
				grid.scroller.forceFinished(true);
				// Integer division picks the page, e.g. scrollX 960 with pageWidth 480 selects
				// page 2.
				int k = grid.scrollX / grid.pageWidth;
				if (k != -1)
					grid.selectPage(k);
				grid.resetScrolling();
				return;
			}
		}
	}

	public void startFling(int from, int to) {
		// Aborts a running fling so two flings never feed the same scroller.
		if (!grid.scroller.isFinished()) {
			grid.scroller.abortAnimation();
		}
		lastX = from;
		grid.scrollerListener.clearTension();
		running = true;
		
		// The third argument is a distance: the scroller moves from `from` by `to` over 200 ms.
		grid.scroller.startScroll(from, 0, to, 0, 200);
		grid.post(this);
	}

	private boolean running;
	private int lastX;
}
