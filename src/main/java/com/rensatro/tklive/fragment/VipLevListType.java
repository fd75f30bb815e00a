/*
 * Captures the generic type ListModel<VipLev> so Gson can deserialize into it.
 */
package com.rensatro.tklive.fragment;

import com.rensatro.tklive.model.ListModel;
import com.rensatro.tklive.model.VipLev;
import com.google.gson.reflect.TypeToken;

public final class VipLevListType extends TypeToken<ListModel<VipLev>> {
    VipLevListType() {}
}
