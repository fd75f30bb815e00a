/*
 * Exposes one shared ApiService instance, built by ApiManager on first access.
 */
package com.rensatro.tklive.api;

object ApiClient {

    val service = ApiManager.createService(ApiService::class.java)

}
