/*
 * Captures the generic type ListModel<Music> so Gson can deserialize a list response of that
 * shape.
 */
package com.rensatro.tklive.fragment

import com.rensatro.tklive.model.ListModel
import com.rensatro.tklive.model.Music
import com.google.gson.reflect.TypeToken

class MusicAlbumListTypeToken internal constructor() : TypeToken<ListModel<Music>>()
