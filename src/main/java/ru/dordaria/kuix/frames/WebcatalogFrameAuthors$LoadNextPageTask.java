package ru.dordaria.kuix.frames;

import org.kalmeo.util.worker.WorkerTask;

// Loads the selected page once no page switch happened for 1.5 seconds
class LoadNextPageTask implements WorkerTask{

    private long m_LastUpdateTime;
	private boolean m_bIsRunning;
	private final WebcatalogFrameAuthors owner;
	
	public LoadNextPageTask(WebcatalogFrameAuthors _this){
		owner = _this;
		// The quiet period starts when the task is created.
		updateTimer();
		m_bIsRunning = true;
	}
	
	public void cancelTask() {
		m_bIsRunning = false;
	}
	
	public void updateTimer(){
		m_LastUpdateTime = System.currentTimeMillis();
	}

    /**
     * Returning true ends the task and false keeps it polling. A cancelled task ends without
     * loading.
     */
    public boolean run() {
    	if(m_bIsRunning){
	    	if(System.currentTimeMillis() - m_LastUpdateTime > 1500){
				owner.loadNextPage();
				owner.setNextPageTask(null);
	    		return true;
	    	}
    		return false;
    	}
    	return true;
    }
    
}
