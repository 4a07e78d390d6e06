/*
 * Shows a short toast from Java, as ToastUtil, or as a Context extension.
 */
@file:JvmName("ToastUtil")

package com.belvenor.wltjl.utils

import android.content.Context
import android.widget.Toast

fun toast(context: Context, msg: String) = Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()

@JvmName("toastExt")
fun Context.toast(msg: String) = toast(this, msg)
