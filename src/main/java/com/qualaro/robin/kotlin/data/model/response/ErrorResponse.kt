package com.qualaro.robin.kotlin.data.model.response

/** Error body of the API: {"message": "..."}. */
data class ErrorResponse(val message: String?)
