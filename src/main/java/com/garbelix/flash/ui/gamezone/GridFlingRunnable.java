/*
 * Drives a short grid fling frame by frame. startFling primes the Scroller and posts itself, and
 * run applies each step to the grid until the Scroller finishes, then settles on a page.
 */
package com.garbelix.flash.ui.gamezone;

public final class GridFlingRunnable implements Runnable {
	final GameGrid grid;

	public GridFlingRunnable(GameGrid grid) {
		this.grid = grid;
		running = false;
	}

	public void run() {
		if (running) {
			boolean more = grid.scroller.computeScrollOffset();
			int currX = grid.scroller.getCurrX();
			// The step is the previous x minus the new x. For example, lastX 40 and currX 70 give
			// scrollBy(-30).
			int delta = lastX - currX;
			grid.scrollBy(delta);
			if (more) {
				lastX = currX;
				grid.post(this);
			} else {
				grid.scroller.forceFinished(true);
				// Integer division picks the page. For example, scrollX 650 with pageWidth 320
				// gives page 2, and pageWidth must be nonzero.
				int page = grid.scrollX / grid.pageWidth;
				if (page != -1)
					grid.selectPage(page);
				grid.resetScrolling();
				return;
			}
		}
	}

	public void startFling(int from, int to) {
		if (!grid.scroller.isFinished()) {
			grid.scroller.abortAnimation();
		}
		lastX = from;
		grid.scrollInterpolator.clearTension();
		running = true;
		
		grid.scroller.startScroll(from, 0, to, 0, 200);
		grid.post(this);
	}

	private boolean running;
	private int lastX;
}
