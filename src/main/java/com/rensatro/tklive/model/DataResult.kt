/*
 * Generic BaseResult wrapper carrying one payload of type T.
 */
package com.rensatro.tklive.model

data class DataResult<T>(
    val data: T
) : BaseResult()
