package com.rensatro.tklive.model

/** 激励视频看完后的奖励结果（app/user/ads-track） */
data class TrackVideoResult(var gold: Int, var gold_name: String) : BaseResult()
