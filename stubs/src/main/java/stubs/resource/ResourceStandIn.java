// Stand-in for the robot's resource store: resources kept in memory, none on disk or on a server.
package stubs.resource;

import android.net.Uri;
import android.os.Parcelable;

import com.calrorex.async.AsyncTask;
import com.calrorex.resource.AbstractResourceProvider;
import com.calrorex.resource.Resource;
import com.calrorex.resource.ResourceException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Resources kept by type (the symbol) and Uri, in the order they were added, while the framework's
 * AbstractResourceProvider starts the tasks. A POST adds a resource at a new Uri, a PUT adds or
 * replaces it, a PATCH replaces one that is there, a DELETE removes it; each answers the resource.
 * A Uri that is missing (or, for a POST, taken) is refused with code -11. All state is touched on
 * the main looper, where the tasks run.
 */
public class ResourceStandIn extends AbstractResourceProvider {

    private final Map<String, LinkedHashMap<Uri, Resource<?>>> mResources = new HashMap<>();

    private LinkedHashMap<Uri, Resource<?>> resourcesOf(String symbol) {
        LinkedHashMap<Uri, Resource<?>> resources = mResources.get(symbol);
        if (resources == null) {
            resources = new LinkedHashMap<>();
            mResources.put(symbol, resources);
        }
        return resources;
    }

    private static ResourceException refused(String symbol, Uri uri, String why) {
        return new ResourceException(ResourceException.CODE_SERVICE_INTERNAL_ERROR,
                "Resource " + why + ". type=" + symbol + ", uri=" + uri);
    }

    @Override
    protected <P extends Parcelable> AsyncTask<List<Resource<P>>, ResourceException> createGettingResourceListTask(
            final String symbol) {
        return new AsyncTask<List<Resource<P>>, ResourceException>() {
            @Override
            @SuppressWarnings("unchecked")
            protected void onStart() {
                List<Resource<P>> list = new ArrayList<>();
                for (Resource<?> resource : resourcesOf(symbol).values()) {
                    list.add((Resource<P>) resource);
                }
                resolve(list);
            }
        };
    }

    @Override
    protected <P extends Parcelable> AsyncTask<Resource<P>, ResourceException> createGettingResourceTask(
            final String symbol, final Uri uri) {
        return new AsyncTask<Resource<P>, ResourceException>() {
            @Override
            @SuppressWarnings("unchecked")
            protected void onStart() {
                Resource<P> resource = (Resource<P>) resourcesOf(symbol).get(uri);
                if (resource == null) {
                    reject(refused(symbol, uri, "not found"));
                    return;
                }
                resolve(resource);
            }
        };
    }

    @Override
    protected <P extends Parcelable> AsyncTask<Resource<P>, ResourceException> createPostingResourceTask(
            final String symbol, final Uri uri, final Resource<P> resource) {
        return new AsyncTask<Resource<P>, ResourceException>() {
            @Override
            protected void onStart() {
                if (resourcesOf(symbol).containsKey(uri)) {
                    reject(refused(symbol, uri, "already exists"));
                    return;
                }
                resourcesOf(symbol).put(uri, resource);
                resolve(resource);
            }
        };
    }

    @Override
    protected <P extends Parcelable> AsyncTask<Resource<P>, ResourceException> createPuttingResourceTask(
            final String symbol, final Uri uri, final Resource<P> resource) {
        return new AsyncTask<Resource<P>, ResourceException>() {
            @Override
            protected void onStart() {
                resourcesOf(symbol).put(uri, resource);
                resolve(resource);
            }
        };
    }

    @Override
    protected <P extends Parcelable> AsyncTask<Resource<P>, ResourceException> createPatchingResourceTask(
            final String symbol, final Uri uri, final Resource<P> resource) {
        return new AsyncTask<Resource<P>, ResourceException>() {
            @Override
            protected void onStart() {
                if (!resourcesOf(symbol).containsKey(uri)) {
                    reject(refused(symbol, uri, "not found"));
                    return;
                }
                resourcesOf(symbol).put(uri, resource);
                resolve(resource);
            }
        };
    }

    @Override
    protected <P extends Parcelable> AsyncTask<Resource<P>, ResourceException> createDeletingResourceTask(
            final String symbol, final Uri uri) {
        return new AsyncTask<Resource<P>, ResourceException>() {
            @Override
            @SuppressWarnings("unchecked")
            protected void onStart() {
                Resource<P> resource = (Resource<P>) resourcesOf(symbol).remove(uri);
                if (resource == null) {
                    reject(refused(symbol, uri, "not found"));
                    return;
                }
                resolve(resource);
            }
        };
    }

}
