// A plain stand-in for Ionic Live Updates' LiveUpdate, not the library: the app id and channel a
// portal's web content would be updated from; nothing is fetched.
package io.ionic.liveupdates

class LiveUpdate(val appId: String, val channelName: String)
