package com.cyrefen.mobilebank.common;

/***************************************************************************
 *
 *	Activity whose background task does nothing.
 * 
 ************************************************************************************/

public class DefaultActivity extends BaseSyncActivity {



	/**
	 * Intentionally empty, so this activity gets the base sync behaviour with no background work.
	 */
	@Override
	public void runBackgroundTask() {
		
		/* Do Nothing */ 

	}


	

}
