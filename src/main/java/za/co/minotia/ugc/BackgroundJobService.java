package za.co.minotia.ugc;

import android.app.Activity;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.app.FragmentActivity;

import app.Callback;
import app.lifecycle.SimpleLifecycle;
import app.lifecycle.UiLifecycleController;

import com.miritix.ThreadPoolManager;
import com.miritix.app.App;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A service running in the background.
 * Tasks can be enqueued that execute background jobs.
 * The service stops itself once its queue is empty.
 * 
 * To add a job to the service first create it to extends {@link Job} or {@link BaseJob}
 * Use {@link BackgroundJobService#addJob(android.app.Activity, Job)} 
 *
 */
public class BackgroundJobService extends Service {
	
	/**
	 * Keeps a reference of the background job service running state
	 */
	private static boolean alive;
	
	/**
	 * synchronized queue of background jobs
	 */
	static List<JobTask> tasks = Collections.synchronizedList(new ArrayList<JobTask>());
	
	/**
	 * Binder given to application
	 */
    private final IBinder mBinder = new LocalBinder();
    
    /**
     * A wrapper to execute a background task in a service
     */
    public static class BaseJob implements Job{
    	
    	/**
    	 * Both stay null until setId/setGroup are called; getJobsByGroup matches on group, so a
    	 * job with no group is never returned.
    	 */
    	String id, group;

		@Override
		public void execute() {
		}
		
		@Override
		public String getId(){
			return id;
		}
		
		@Override
		public String getGroup(){
			return group;
		}
		@Override
		public void setId(String id){
			this.id = id;
		}
		
		@Override
		public void setGroup(String group){
			this.group = group;
		}
    }

   /**
    * A background job
    */
    public static interface Job{
    	public abstract void execute();
		String getId();
		String getGroup();
		void setId(String id);
		void setGroup(String group);
    }
    
    /**
     * An async task to wrap a job
     */
    public class JobTask extends AsyncTask<Void,Void, Void> {
    	
    	/**
    	 * Wraps one Job so it can run on the shared thread pool instead of the main thread.
    	 */
    	private Job job;
    	public JobTask(Job job){
    		setJob(job);
    	}
    	
    	@Override
    	protected Void doInBackground(Void... params) {
    		getJob().execute();
    		return null;
    	}

		public Job getJob() {
			return job;
		}

		private void setJob(Job job) {
			this.job = job;
		}
    	
    }
	
    /**
     * Class used for the client Binder.  Because we know this service always
     * runs in the same process as its clients, we don't need to deal with IPC.
     */
    public class LocalBinder extends Binder {
    	/**
    	 * Returns the enclosing service, so this binder only works for clients in the same
    	 * process.
    	 */
    	BackgroundJobService getService() {
            // Return this instance so clients can call public methods
            return BackgroundJobService.this;
        }
    }
	
	@Override
	public IBinder onBind(Intent intent) {
        return mBinder;
	}
	
	@Override
	public void onCreate() {
		App.log().debug(this, "onCreate: %s", tasks.size());
		super.onCreate();
		// Static, so it describes whether any instance of the service is running, not this object.
		alive = true;
	}
	
	@Override
	public void onDestroy() {
		App.log().debug(this, "onDestroy: %s", tasks.size());
		super.onDestroy();
		alive = false;
	}

	/**
	 * Attaches a service from an activitity and brings the service to life
	 * @param activity
	 * @param owner
	 */
	public static ServiceConnection<BackgroundJobService> attach(FragmentActivity activity, final UiLifecycleController owner) {
		Intent intent = new Intent(activity, BackgroundJobService.class);
		final ServiceConnection<BackgroundJobService> serviceConn = new ServiceConnection<BackgroundJobService>();
		// Unbinds when the owner stops, but only if still bound, then removes itself so the unbind
		// happens once.
		owner.addLifecycleListener(new SimpleLifecycle(){
			
			@Override
			public void onStop(UiLifecycleController container) {
				super.onStop(container);
				if(serviceConn.isBound()){
					activity.unbindService(serviceConn);
					serviceConn.setBound(false);
					owner.removeLifecycleListener(this);
				}
			}
		});
		// BIND_AUTO_CREATE starts the service if it is not already running.
		activity.bindService(intent, serviceConn, Context.BIND_AUTO_CREATE);
		return serviceConn;
	}
	
	/**
	 * Queues a task in a background service
	 * @param activity
	 */
	public static void addJob(final Activity activity, final Job job){
		App.log().debug(BackgroundJobService.class, "add job %s %s", job.getId(), job.getGroup());
		Intent intent = new Intent(activity, BackgroundJobService.class);
		ServiceConnection<BackgroundJobService> serviceConn = new ServiceConnection<BackgroundJobService>(){

			@Override
			public void onServiceConnected(ComponentName className,IBinder service) {
				super.onServiceConnected(className, service);
				App.log().debug(this, "enqueue job %s %s", job.getId(),job.getGroup());
				// Runs on the main thread once bound; the connection unbinds itself straight
				// after, so each addJob makes exactly one short-lived bind.
				getService().enqueue(job);
				activity.unbindService(this);
			}
			
		};
		activity.bindService(intent, serviceConn, Context.BIND_AUTO_CREATE);
		
	}
	
	/**
	 * Removes a task from the background service
	 * @param activity
	 */
	public static void removeJob(final Activity activity, final Job job){
		App.log().debug(BackgroundJobService.class, "add job %s %s", job.getId(), job.getGroup());
		Intent intent = new Intent(activity, BackgroundJobService.class);
		ServiceConnection<BackgroundJobService> serviceConn = new ServiceConnection<BackgroundJobService>(){

			@Override
			public void onServiceConnected(ComponentName className,IBinder service) {
				super.onServiceConnected(className, service);
				App.log().debug(this, "dequeue job %s %s", job.getId(),job.getGroup());
				// May stop the service if this leaves the queue empty.
				getService().dequeue(job);
				activity.unbindService(this);
			}
			
		};
		activity.bindService(intent, serviceConn, Context.BIND_AUTO_CREATE);
	}
	
	/**
	 * Get all jobs belonging to a particular group
	 * @param activity
	 * @param group
	 * @param cb
	 */
	public static void getJobsByGroup(final Activity activity, final String group, final Callback<ArrayList<Job>> cb){
		App.log().debug(BackgroundJobService.class, "getJobsByGroup  %s", group);
		Intent intent = new Intent(activity, BackgroundJobService.class);
		ServiceConnection<BackgroundJobService> serviceConn = new ServiceConnection<BackgroundJobService>(){
			
			@Override
			public void onServiceConnected(ComponentName className,IBinder service) {
				super.onServiceConnected(className, service);
				App.log().debug(BackgroundJobService.class, "getJobsByGroup got service  %s %s", group, getService().tasks.size());
				ArrayList<Job> jobs = new ArrayList<BackgroundJobService.Job>();
				// Reads the static queue, which outlives any single service instance.
				for (JobTask t : tasks) {
					if(t.getJob() != null && group.equals(t.getJob().getGroup())){
						jobs.add(t.getJob());
					}else{
						App.log().debug(BackgroundJobService.class, "getJobsByGroup dont match  %s %s", group, t.getJob().getGroup());
					}
				}
				activity.unbindService(this);
				// The callback runs after unbinding, with a new list that the caller owns.
				cb.onResult(jobs);
			}
			
		};
		activity.bindService(intent, serviceConn, Context.BIND_AUTO_CREATE);
	}

	/**
	 * Adds a task to the queue and runs it
	 * @param job
	 */
	public void enqueue(Job job){
		JobTask task = new JobTask(job);
		App.log().debug(this, "adding job %s %s", job.getId(), job.getGroup());
		// The task joins the queue before it starts and is only taken out by dequeue, so a finished
		// job stays listed until removeJob is called.
		tasks.add(task);
		task.executeOnExecutor(ThreadPoolManager.getThreadPool());
	}
	
	
	/**
	 * Removes a task from the queue
	 * @param job
	 */
	protected void dequeue(Job job){
		JobTask remove = null;
		for (JobTask t : tasks) {
			// Compares by identity, so removeJob needs the same Job instance passed to addJob;
			// only the first match is removed.
			if(t.job == job){
				remove = t;
				break;
			}
		}
		if(remove != null){
			tasks.remove(remove);
		}
		// Stops the service whenever the queue is empty, even if this job was not found.
		if(tasks.size() == 0){
			stopSelf();
		}
	}

}
