/*
 * Loads a picture for an ImageView off the UI thread, with the view holding an AsyncDrawable
 * placeholder that points back at its task. loadInto cancels any different pending request on the
 * view, installs the placeholder, then executes the task. doInBackground asks the loader for the
 * bitmap, and onPostExecute sets it only if the view still points at this task. The view and the
 * loader are held weakly so that a pending load does not keep them alive.
 */
package com.bellenix.app.util;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.bellenix.app.noneui.BmsObject;
import com.bellenix.app.noneui.MyApplication;

import java.lang.ref.WeakReference;

public class ImageLoadTask extends AsyncTask {

    private int requestId = 0;
    
    private final WeakReference imageViewRef;
    private final WeakReference loaderRef;
    private String url;

    public ImageLoadTask(ImageView imageView, BmsObject loader, String url) {
    	super();
        this.imageViewRef = new WeakReference(imageView);
        this.loaderRef = new WeakReference(loader);
        this.url = url;
    }

    private static ImageLoadTask getTask(ImageView imageView) {
        ImageLoadTask task = null;
        if (imageView != null) {
        	Drawable d = imageView.getDrawable();
            if (d instanceof AsyncDrawable) {
                AsyncDrawable asyncDrawable = (AsyncDrawable) d;
                task = asyncDrawable.getTask();
            }
        }
        return task;
    }

    public static void loadInto(int requestId, Bitmap placeholder, ImageView imageView, BmsObject loader, String url) {
        if (ImageLoadTask.cancelPotentialWork(requestId, imageView)) {
            ImageLoadTask task = new ImageLoadTask(imageView, loader, url);
            AsyncDrawable d = new AsyncDrawable(MyApplication.getInstance().getResources(), placeholder, task);
            imageView.setImageDrawable(d);
            // pass an Integer[] so doInBackground can cast its params back
            task.execute(new Integer[]{Integer.valueOf(requestId)});
        }
    }

    /**
     * Returns true when the caller should start a new load: either no task is attached, or the
     * attached one was cancelled because its id is 0 or differs. Example: a view running request 7
     * asked for 7 returns false and keeps its task; asked for 8, it cancels the task and returns
     * true.
     */
    public static boolean cancelPotentialWork(int requestId, ImageView imageView) {
        ImageLoadTask task = ImageLoadTask.getTask(imageView);
        if (task != null) {
            int currentRequestId = task.requestId;
            if (currentRequestId == 0 || currentRequestId != requestId) {
                task.cancel(true);
            } else {
                return false;
            }
        }
        return true;
    }

    protected Bitmap decodeImage(Integer... requestIds) {
    	// The id is recorded only here, on the background thread. Until then requestId stays 0, so
    	// cancelPotentialWork cancels even a same-id task that has not started yet.
    	this.requestId = requestIds[0];
        Bitmap b = null;
        if( this.loaderRef != null && this.loaderRef.get() != null ) {
        	b = ((BmsObject)this.loaderRef.get()).loadPic(this.url);
        }
        
        return b;
    }

    protected void showImage(Bitmap bitmap) {
        if (isCancelled()) {
            bitmap = null;
        }
        if (imageViewRef != null && bitmap != null) {
        	ImageView imageView = (ImageView) imageViewRef.get();
            ImageLoadTask task = getTask(imageView);
            // The view may since have been given a newer placeholder for another request, so only
            // the task it still points at may set the bitmap.
            if (this == task && imageView != null) {
                imageView.setImageBitmap(bitmap);
            }
        }
    }

	@Override
	protected Object doInBackground(Object... params) {
		return this.decodeImage((Integer[])params);
	}

    @Override
    protected void onPostExecute(Object bitmap) {
        this.showImage((Bitmap)bitmap);
    }
}
