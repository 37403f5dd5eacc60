/*
 * Gives ResourceProvider a fixed pattern for its six operations: list, get, post, put, patch and
 * delete. Each public method asks the subclass for an AsyncTask built from the same arguments and
 * throws if none is returned. It then starts the task and hands back its promise. Subclasses only
 * build tasks and leave starting them to this class. The element type P is chosen by the caller at
 * each call.
 */
package com.calrorex.resource;

import android.net.Uri;
import android.os.Parcelable;

import com.calrorex.async.AsyncTask;
import com.calrorex.async.Promise;

import java.util.List;

public abstract class AbstractResourceProvider implements ResourceProvider {

    @Override
    public <P extends Parcelable> Promise<List<Resource<P>>, ResourceException> getResourceList(String symbol) {
        AsyncTask<List<Resource<P>>, ResourceException> task = createGettingResourceListTask(symbol);
        // A null task from the subclass is raised as IllegalStateException at the call itself,
        // before anything is started.
        if (task == null) {
            throw new IllegalStateException("createGettingResourceListTask return null.");
        }

        // start comes before promise(), so the task is already running when the caller receives
        // the promise.
        task.start();
        return task.promise();
    }

    /**
     * Must return a non-null task that has not been started, since getResourceList starts it.
     */
    protected abstract <P extends Parcelable> AsyncTask<List<Resource<P>>, ResourceException> createGettingResourceListTask(String symbol);

    @Override
    public <P extends Parcelable> Promise<Resource<P>, ResourceException> getResource(String symbol, Uri uri) {
        // Same pattern as getResourceList, with the uri also passed to the factory.
        AsyncTask<Resource<P>, ResourceException> task = createGettingResourceTask(symbol, uri);
        if (task == null) {
            throw new IllegalStateException("createGettingResourceTask return null.");
        }

        task.start();
        return task.promise();
    }

    protected abstract <P extends Parcelable> AsyncTask<Resource<P>, ResourceException> createGettingResourceTask(String symbol, Uri uri);

    @Override
    public <P extends Parcelable> Promise<Resource<P>, ResourceException> postResource(String symbol, Uri uri, Resource<P> resource) {
        // Post, put and patch pass the resource body to their factory along with symbol and uri.
        // They differ only in which factory they call.
        AsyncTask<Resource<P>, ResourceException> task = createPostingResourceTask(symbol, uri, resource);
        if (task == null) {
            throw new IllegalStateException("createPostingResourceTask return null.");
        }

        task.start();
        return task.promise();
    }

    protected abstract <P extends Parcelable> AsyncTask<Resource<P>, ResourceException> createPostingResourceTask(String symbol, Uri uri, Resource<P> resource);


    @Override
    public <P extends Parcelable> Promise<Resource<P>, ResourceException> putResource(String symbol, Uri uri, Resource<P> resource) {
        AsyncTask<Resource<P>, ResourceException> task = createPuttingResourceTask(symbol, uri, resource);
        if (task == null) {
            throw new IllegalStateException("createPuttingResourceTask return null.");
        }

        task.start();
        return task.promise();
    }

    protected abstract <P extends Parcelable> AsyncTask<Resource<P>, ResourceException> createPuttingResourceTask(String symbol, Uri uri, Resource<P> resource);


    @Override
    public <P extends Parcelable> Promise<Resource<P>, ResourceException> patchResource(String symbol, Uri uri, Resource<P> resource) {
        AsyncTask<Resource<P>, ResourceException> task = createPatchingResourceTask(symbol, uri, resource);
        if (task == null) {
            throw new IllegalStateException("createPatchingResourceTask return null.");
        }

        task.start();
        return task.promise();
    }

    protected abstract <P extends Parcelable> AsyncTask<Resource<P>, ResourceException> createPatchingResourceTask(String symbol, Uri uri, Resource<P> resource);

    @Override
    public <P extends Parcelable> Promise<Resource<P>, ResourceException> deleteResource(String symbol, Uri uri) {
        // Delete yields a Resource as get does, and takes no body.
        AsyncTask<Resource<P>, ResourceException> task = createDeletingResourceTask(symbol, uri);
        if (task == null) {
            throw new IllegalStateException("createDeletingResourceTask return null.");
        }

        task.start();
        return task.promise();
    }

    protected abstract <P extends Parcelable> AsyncTask<Resource<P>, ResourceException> createDeletingResourceTask(String symbol, Uri uri);
}
