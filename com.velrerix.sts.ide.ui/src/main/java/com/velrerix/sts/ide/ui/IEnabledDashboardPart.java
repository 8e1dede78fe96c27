package com.velrerix.sts.ide.ui;

/**
 * A dashboard page that decides whether the dashboard adds it.
 */
public interface IEnabledDashboardPart {

	boolean shouldAdd();

}
