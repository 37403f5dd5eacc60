package com.calrorex.resource;

import android.net.Uri;
import android.os.Parcelable;

import com.calrorex.async.Promise;

import java.util.List;

/**
 * The robot's resources of one kind, named by a symbol, each addressed by its Uri.
 */
public interface ResourceProvider {

    <P extends Parcelable> Promise<List<Resource<P>>, ResourceException> getResourceList(String symbol);

    <P extends Parcelable> Promise<Resource<P>, ResourceException> getResource(String symbol, Uri uri);

    <P extends Parcelable> Promise<Resource<P>, ResourceException> postResource(String symbol, Uri uri, Resource<P> resource);

    <P extends Parcelable> Promise<Resource<P>, ResourceException> putResource(String symbol, Uri uri, Resource<P> resource);

    <P extends Parcelable> Promise<Resource<P>, ResourceException> patchResource(String symbol, Uri uri, Resource<P> resource);

    <P extends Parcelable> Promise<Resource<P>, ResourceException> deleteResource(String symbol, Uri uri);
}
