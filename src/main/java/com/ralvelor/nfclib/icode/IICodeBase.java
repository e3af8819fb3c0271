/*
 * Declares the ICODE card type and nests CardDetails, a set of static loop steps. Each step reads
 * one int counter field from its first argument and writes that value plus one into the same field
 * of its second argument, leaving the first untouched. The overloads differ only in parameter type
 * and field name, so Java overload resolution picks the right one from the declared class of the
 * arguments.
 */
package com.ralvelor.nfclib.icode;

/**
 * An ICODE card.
 */
public interface IICodeBase {

    /**
     * Plain holder of the loop steps the string-table routines of com.ralvelor.nfclib call: each
     * moves its counter on by one, no decoding.
     */
    class CardDetails {
        /**
         * When counter and next are the same object this increments in place; for example,
         * apduExchange 4 becomes 5.
         */
        public static void d(com.decoding.internal.ApduCounter counter, com.decoding.internal.ApduCounter next) {
            next.apduExchange = counter.apduExchange + 1;
        }
        public static void increment(com.runtime.support.LoopCounter counter, com.runtime.support.LoopCounter next) {
            next.apduExchange = counter.apduExchange + 1;
        }
        public static void increment(com.common.util.IndexCounter counter, com.common.util.IndexCounter next) {
            next.apduExchange = counter.apduExchange + 1;
        }
        public static void advance(com.internal.support.ApduCounter counter, com.internal.support.ApduCounter next) {
            next.value = counter.value + 1;
        }
        public static void increment(com.internal.util.ApduCounter counter, com.internal.util.ApduCounter next) {
            next.index = counter.index + 1;
        }
        public static void advance(com.internal.state.ApduCounter counter, com.internal.state.ApduCounter next) {
            // A count at Integer.MAX_VALUE wraps to Integer.MIN_VALUE, since int addition
            // overflows silently.
            next.count = counter.count + 1;
        }
        public static void advance(com.guard.runtime.ApduCounter counter, com.guard.runtime.ApduCounter next) {
            // Uses position rather than index; a null counter or next throws NullPointerException
            // on the field access.
            next.position = counter.position + 1;
        }
        public static void advanceIndex(com.cipher.runtime.IndexedCharCipher counter, com.cipher.runtime.IndexedCharCipher next) {
            next.index = counter.index + 1;
        }
        public static void advance(com.internal.util.ApduCounter counter, com.internal.util.ApduCounter next) {
            next.index = counter.index + 1;
        }
        public static void advanceIndex(com.cipher.state.ApduCounter counter, com.cipher.state.ApduCounter next) {
            next.index = counter.index + 1;
        }
        public static void increment(com.shared.util.ApduCounter counter, com.shared.util.ApduCounter next) {
            next.index = counter.index + 1;
        }
        public static void advance(com.common.util.ApduCounter counter, com.common.util.ApduCounter next) {
            next.index = counter.index + 1;
        }
        public static void increment(com.decoder.runtime.ApduCounter counter, com.decoder.runtime.ApduCounter next) {
            next.count = counter.count + 1;
        }
        public static void advanceCounter(com.cipher.support.ApduCounter counter, com.cipher.support.ApduCounter next) {
            next.index = counter.index + 1;
        }
        public static void advanceIndex(com.runtime.cipher.ApduCounter counter, com.runtime.cipher.ApduCounter next) {
            next.position = counter.position + 1;
        }
        public static void advance(com.support.util.LoopCounter counter, com.support.util.LoopCounter next) {
            // Only next is written, so counter keeps its old index and can still be read after the
            // step.
            next.index = counter.index + 1;
        }
        public static void increment(com.decoder.state.ApduCounter counter, com.decoder.state.ApduCounter next) {
            next.index = counter.index + 1;
        }
        public static void d(com.support.decoding.LoopCounter counter, com.support.decoding.LoopCounter next) {
            // Shares the name d with the ApduCounter overload above; only the parameter type tells
            // the two apart.
            next.index = counter.index + 1;
        }
    }
}
