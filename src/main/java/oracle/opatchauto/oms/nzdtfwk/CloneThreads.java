package oracle.opatchauto.oms.nzdtfwk;

class CloneThreads implements Runnable {
	int x = 0;
	Thread t;
	
	String operation;
	String orgHomeLoc;
	String homeLocation;
	String homeName;	
	// What made the copy or the removal fail, for the caller that joins t; null when it worked.
	Exception failure;

	// Starts a worker thread named after the home right away
	CloneThreads(String operation, String orgHomeLoc, String homeLocation, String homeName)
	{
		this.orgHomeLoc = orgHomeLoc;
		this.operation = operation;
		this.homeLocation = homeLocation;
		this.homeName = homeName;
		t = new Thread(this, homeName);
		// All fields are assigned before start, so run sees them in the new thread.
		t.start();
	}
	
	public void run() {
		try {
			// Any value other than exactly "apply" deletes the clone.
			if(operation.equals("apply"))
			{
				OMSUtil.createCloneOH(orgHomeLoc, homeLocation, homeName);
			}
			else
				OMSUtil.deleteCloneOH(orgHomeLoc, homeLocation);
		} catch (Exception e) {
			// Failures, including a null operation, are printed and kept in failure.
			e.printStackTrace();
			failure = e;
		}
	}
}
