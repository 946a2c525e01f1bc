package com.softsynth.jmsl.score;

/** Says which staff lines are drawn; every line of every staff is visible. */
public class StaffAndLedgerLineVisibilityManager {
	public boolean isStaffLineVisible(int staff, int line) {
		return true;
	}
}
