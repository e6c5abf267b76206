/*
 * Turns a downloaded byte count into a percentage on the activity's progress bar and label. It
 * clears the activity's retry count when the bar's value rises; without the views the count is
 * left alone.
 */
package com.ixsanex.android;

public final class ProgressUpdater {
	final MainActivity activity;

	ProgressUpdater(MainActivity activity)
	{
		this.activity= activity;
	}
	
	public final void updateProgress(int progress)
	{
		
		
		if (progress >= 0 && this.activity.totalSize > 0)
		{
			// The long cast keeps progress * 100 from overflowing int: 30,000,000 of 60,000,000
			// bytes gives 50.
			int percent = (int) ((long) progress * 100 / this.activity.totalSize);

			int oldValue;
			if (this.activity.statusView != null && this.activity.progressBar != null)
			{
				oldValue = this.activity.progressBar.getProgress();
				this.activity.progressBar.setProgress(percent);
				this.activity.percentView.setText(percent+"%");
			}
			else
			{
				oldValue = percent;
			}
			// progress moved forward, so reset the retry counter
			if (this.activity.retryCount > 0 && percent > oldValue)
			{
				this.activity.retryCount = 0;
			}
		}
	}
}
