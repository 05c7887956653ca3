package com.teltavel.freshmod.gaz.rest

import java.io.Serializable

/**
 * Common type of the rows that ModAdapter and ImagesAdapter list.
 */
interface BaseModel

class Banner : BaseModel

class Divider(val width: Int) : BaseModel

/**
 * An image or a file of a mod. file is the URL that RestApi.downloadFile fetches, name the local
 * file name it is saved under.
 */
class Attach(val image: String, val file: String, val name: String) : BaseModel, Serializable

class Mod(
    val name: String,
    val preview: String,
    val description: String,
    val images: ArrayList<Attach>,
    val files: ArrayList<Attach>
) : BaseModel, Serializable

/**
 * One of the maker's other apps: its image and the link to its page.
 */
class App(val image: String, val link: String)

class Info(val status: Boolean)

class Field(val name: String, val key: String)

class GetFields(val info: Info, val data: ArrayList<Field>)

class GetMods(val info: Info, val data: ArrayList<Mod>)

class GetApps(val info: Info, val data: ArrayList<App>)
