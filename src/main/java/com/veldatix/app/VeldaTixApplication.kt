/*
 * Application subclass that adds nothing to Android's default Application behaviour.
 */
package com.veldatix.app

import android.app.Application

class VeldaTixApplication : Application()
