/*
 * Execution-context element that carries one o_2 state under the shared key TaggedKey(1). Lookup,
 * removal and combination are delegated to CommonUtils. fold applies the operation once, to the
 * accumulator and this element. As an indexed list source, it returns an empty list for every
 * index.
 */
package compose.runtime;

import androidx.compose.runtime.o_2;

import context.ContextElement;
import context.ContextKey;
import context.ExecutionContext;

import functions.TwoArgFunction;

import keys.TaggedKey;

import lookup.IndexedListSource;

import app.tls.CommonUtils;

import java.util.List;

import kotlin.collections.EmptyList;

public final class LocalContextElement implements IndexedListSource, ContextElement {
    public static final TaggedKey KEY = new TaggedKey(1);

    public final o_2 state;

    public LocalContextElement(o_2 state) {
        this.state = state;
    }

    @Override
    public final List itemsAt(Integer num) {
        // The argument is ignored, null included.
        return EmptyList.INSTANCE;
    }

    @Override
    public final Object fold(Object obj, TwoArgFunction operation) {
        return operation.invoke(obj, this);
    }

    @Override
    public final ContextElement get(ContextKey key) {
        return CommonUtils.getElement(this, key);
    }

    @Override
    public final ContextKey getKey() {
        return KEY;
    }

    @Override
    public final ExecutionContext minusKey(ContextKey key) {
        return CommonUtils.minusKey(this, key);
    }

    @Override
    public final ExecutionContext plus(ExecutionContext context) {
        return CommonUtils.plusContext(this, context);
    }
}
