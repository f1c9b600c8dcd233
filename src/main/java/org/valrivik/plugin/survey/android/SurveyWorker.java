/*
 * Registers, when the worker is created, how each of the survey service's four call types is made:
 * a factory turns a request into an observable call, and each factory sits inside its own
 * in-memory cache with a size limit of MEMORY_CACHE_MAX_SIZE. Three calls go through the Thrift
 * client with the shared Thrift request info. The file upload is a raw call with the raw request
 * info and yields a String.
 */
package org.valrivik.plugin.survey.android;

import android.os.Bundle;

import org.valrivik.platform.android.cache.GenericInMemoryCache;
import org.valrivik.platform.android.core.ValriVikWorker;
import org.valrivik.platform.android.io.ObservableRawCall;
import org.valrivik.platform.android.io.ObservableThriftCall;
import org.valrivik.plugin.survey.android.io.UploadFileCall;
import org.valrivik.plugin.survey.android.io.UploadFileRequest;
import org.valrivik.plugin.survey.thrift.SurveyFormRequest;
import org.valrivik.plugin.survey.thrift.SurveyOptionsRequest;
import org.valrivik.plugin.survey.thrift.SurveyServiceClient;
import org.valrivik.plugin.survey.thrift.SurveySubmissionRequest;

/**
 * The survey service's calls: the form, a question's options, the submission, and the upload of
 * a file answer.
 */
public class SurveyWorker extends ValriVikWorker {

    /**
     * Size limit handed to each of the four caches; every call type has its own cache with this
     * same limit.
     */
    private static final int MEMORY_CACHE_MAX_SIZE = 30;

    @Override
    public void onCreate(Bundle extra) {
        super.onCreate(extra);

        // The supplier casts the cached request back to SurveyFormRequest, so only that request
        // type may be used with this call class; any other type fails with ClassCastException when
        // the call is built.
        bindCall(SurveyServiceClient.GetFormCall.class,
                new GenericInMemoryCache<>(MEMORY_CACHE_MAX_SIZE, (req) -> new ObservableThriftCall<>(
                        getContext(),
                        () -> new SurveyServiceClient.GetFormCall((SurveyFormRequest) req, getDummyCallback()),
                        getThriftRequestInfo(),
                        (response -> false),
                        req)));
        // Same pattern as the form call, but the request must be a SurveyOptionsRequest.
        bindCall(SurveyServiceClient.GetQuestionOptionsCall.class,
                new GenericInMemoryCache<>(MEMORY_CACHE_MAX_SIZE, (req) -> new ObservableThriftCall<>(
                        getContext(),
                        () -> new SurveyServiceClient.GetQuestionOptionsCall((SurveyOptionsRequest) req, getDummyCallback()),
                        getThriftRequestInfo(),
                        (response -> false),
                        req)));
        // A rejected submission comes back with the form and its errors, which the screen shows.
        bindCall(SurveyServiceClient.SubmitFormCall.class,
                new GenericInMemoryCache<>(MEMORY_CACHE_MAX_SIZE, (req) -> new ObservableThriftCall<>(
                        getContext(),
                        () -> new SurveyServiceClient.SubmitFormCall((SurveySubmissionRequest) req, getDummyCallback()),
                        getThriftRequestInfo(),
                        (response -> false),
                        req)));
        // Unlike the Thrift calls, the upload call object is created at once when the cache
        // invokes the factory, not through a supplier.
        bindCall(UploadFileCall.class,
                new GenericInMemoryCache<>(MEMORY_CACHE_MAX_SIZE, (req) -> new ObservableRawCall<String>(
                        getContext(),
                        getRawRequestInfo(),
                        new UploadFileCall(getContext(), (UploadFileRequest) req))));
    }
}
