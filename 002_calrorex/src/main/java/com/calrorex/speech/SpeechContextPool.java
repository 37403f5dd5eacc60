/*
 * Asynchronous key-to-context store contract: each operation returns a promise that resolves with
 * its result or rejects with a SpeechContextException.
 */
package com.calrorex.speech;

import com.calrorex.async.Promise;

import java.util.Map;

public interface SpeechContextPool<K,C>{
    Promise<Void,SpeechContextException> setContext(K key, C context);
    Promise<Void,SpeechContextException> setPersistentContext(K key, C value);
    Promise<Void, SpeechContextException> unsetContext(K key);
    Promise<C,SpeechContextException> getContext(K key);
    Promise<Map<K,C>, SpeechContextException> getContexts();
}
