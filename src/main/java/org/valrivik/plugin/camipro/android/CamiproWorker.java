/*
 * Registers, for each Camipro service call class, a factory that builds an ObservableThriftCall
 * from a request key, with a GenericInMemoryCache of size 30 around each factory. Every call
 * counts any reply status other than OK as an error. Only the account and card calls set a cache
 * mode: EMIT_TWICE with the reply adapter, storing only OK replies and reusing a stored file only
 * while it is younger than 30 days. The block, unblock, recharge and transfer calls set no cache
 * mode.
 */
package org.valrivik.plugin.camipro.android;

import android.os.Bundle;

import java.io.File;
import java.util.function.Function;

import org.valrivik.platform.android.cache.GenericInMemoryCache;
import org.valrivik.platform.android.cache.ThriftyCacheUsageMode;
import org.valrivik.platform.android.core.ValriVikWorker;
import org.valrivik.platform.android.io.ObservableThriftCall;
import org.valrivik.plugin.camipro.thrift.CamiproAccountReply;
import org.valrivik.plugin.camipro.thrift.CamiproAccountRequest;
import org.valrivik.plugin.camipro.thrift.CamiproBlockRequest;
import org.valrivik.plugin.camipro.thrift.CamiproCardReply;
import org.valrivik.plugin.camipro.thrift.CamiproRechargeRequest;
import org.valrivik.plugin.camipro.thrift.CamiproServiceClient;
import org.valrivik.plugin.camipro.thrift.CamiproStatus;
import org.valrivik.plugin.camipro.thrift.CamiproTransferRequest;

public class CamiproWorker extends ValriVikWorker {

    /**
     * Size limit given to every GenericInMemoryCache below.
     */
    private static final int MEMORY_CACHE_MAX_SIZE = 30;
    /**
     * 30 × 24 × 60 × 60 = 2,592,000 still fits in an int; multiplying by 1000L makes the result a
     * long, 2,592,000,000 ms (30 days), which an int would overflow.
     */
    private static final long DISK_CACHE_MAX_VALIDITY = 30 * 24 * 60 * 60 * 1000L;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The factory receives the request as its key and casts it to CamiproAccountRequest to
        // build the Thrift call.
        bindCall(CamiproServiceClient.GetCamiproAccountCall.class,
                new GenericInMemoryCache<>(MEMORY_CACHE_MAX_SIZE, key -> {
                    ObservableThriftCall<CamiproAccountReply> call = new ObservableThriftCall<>(
                            getContext(),
                            () -> new CamiproServiceClient.GetCamiproAccountCall((CamiproAccountRequest) key, getDummyCallback()),
                            getThriftRequestInfo(),
                            camiproAccountReply -> CamiproStatus.OK != camiproAccountReply.status,
                            key
                    );
                    call.setCacheMode(ThriftyCacheUsageMode.EMIT_TWICE, CamiproAccountReply.ADAPTER, true);
                    // Only OK replies are stored, so an error reply is never kept.
                    call.setKeepInCacheCondition((Function<CamiproAccountReply, Boolean>) camiproAccountReply -> CamiproStatus.OK == camiproAccountReply.status);
                    // Example: a file written 31 days ago gives a difference above
                    // DISK_CACHE_MAX_VALIDITY, so it is not used.
                    call.setUseCachedObjectCondition((Function<File, Boolean>) file -> System.currentTimeMillis() - file.lastModified() < DISK_CACHE_MAX_VALIDITY);
                    return call;
                })
        );

        bindCall(CamiproServiceClient.GetCamiproCardsCall.class,
                new GenericInMemoryCache<>(MEMORY_CACHE_MAX_SIZE, key -> {
                    // The cards call takes no request, so the key only identifies the call and is
                    // not passed to the constructor.
                    ObservableThriftCall<CamiproCardReply> call = new ObservableThriftCall<>(
                            getContext(),
                            () -> new CamiproServiceClient.GetCamiproCardsCall(getDummyCallback()),
                            getThriftRequestInfo(),
                            camiproCardReply -> CamiproStatus.OK != camiproCardReply.status,
                            key
                    );
                    call.setCacheMode(ThriftyCacheUsageMode.EMIT_TWICE, CamiproCardReply.ADAPTER, true);
                    call.setKeepInCacheCondition((Function<CamiproCardReply, Boolean>) camiproCardReply -> CamiproStatus.OK == camiproCardReply.status);
                    call.setUseCachedObjectCondition((Function<File, Boolean>) file -> System.currentTimeMillis() - file.lastModified() < DISK_CACHE_MAX_VALIDITY);
                    return call;
                })
        );

        // Block and the calls after it use the default cache behaviour, since no cache mode is set
        // on them.
        bindCall(CamiproServiceClient.BlockCamiproCardCall.class,
                new GenericInMemoryCache<>(MEMORY_CACHE_MAX_SIZE, key -> new ObservableThriftCall<>(
                                getContext(),
                                () -> new CamiproServiceClient.BlockCamiproCardCall((CamiproBlockRequest) key, getDummyCallback()),
                                getThriftRequestInfo(),
                                camiproBlockReply -> CamiproStatus.OK != camiproBlockReply.status,
                                key
                        )
                )
        );

        bindCall(CamiproServiceClient.UnblockCamiproCardCall.class,
                new GenericInMemoryCache<>(MEMORY_CACHE_MAX_SIZE, key -> new ObservableThriftCall<>(
                                getContext(),
                                () -> new CamiproServiceClient.UnblockCamiproCardCall((CamiproBlockRequest) key, getDummyCallback()),
                                getThriftRequestInfo(),
                                camiproBlockReply -> CamiproStatus.OK != camiproBlockReply.status,
                                key
                        )
                )
        );

        bindCall(CamiproServiceClient.RechargeCamiproAccountCall.class,
                new GenericInMemoryCache<>(MEMORY_CACHE_MAX_SIZE, key -> new ObservableThriftCall<>(
                                getContext(),
                                () -> new CamiproServiceClient.RechargeCamiproAccountCall((CamiproRechargeRequest) key, getDummyCallback()),
                                getThriftRequestInfo(),
                                camiproRechargeReply -> CamiproStatus.OK != camiproRechargeReply.status,
                                key
                        )
                )
        );

        // The call that CamiproTransferConfirmationFragment starts through performGenericCall; a
        // non-OK status is treated as an error.
        bindCall(CamiproServiceClient.TransferCamiproCreditsCall.class,
                new GenericInMemoryCache<>(MEMORY_CACHE_MAX_SIZE, key -> new ObservableThriftCall<>(
                                getContext(),
                                () -> new CamiproServiceClient.TransferCamiproCreditsCall((CamiproTransferRequest) key, getDummyCallback()),
                                getThriftRequestInfo(),
                                camiproTransferReply -> CamiproStatus.OK != camiproTransferReply.status,
                                key
                        )
                )
        );
    }
}
