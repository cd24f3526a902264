/*
 * Sends follow and unfollow requests for a blog to the backend, as near-identical extension
 * functions attached to several screens so each can call them as if they were its own members.
 * Every function pairs a user id and a blog id under parameter names read from string resources
 * and checks connectivity through ApiConfig. It then issues an asynchronous Fuel GET against the
 * delete or register path, with timeouts from resources and the app token headers. Moshi turns the
 * JSON body into BlogFollowDelete or BlogFollowRegister, and the result goes to the caller's
 * handler. When the check fails, only a debug log is written and the handler is never invoked.
 */
package com.linecorp.livedoornews.data

import timber.log.Timber
import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.fuel.core.Request
import com.github.kittinunf.fuel.core.Response
import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.github.kittinunf.result.Result
import com.linecorp.livedoornews.R
import com.linecorp.livedoornews.app.blog.BlogArticlesActivity
import com.linecorp.livedoornews.app.follow.followlist.FollowedItemsDisplayActivity
import com.linecorp.livedoornews.app.home.follow.FollowKeywordFragment
import com.linecorp.livedoornews.app.search.SearchFragment
import com.linecorp.livedoornews.app.search.SearchFragment2
import com.linecorp.livedoornews.app.search.blogs.SearchBlogListActivity
import com.linecorp.livedoornews.app.search.keywords.SearchKeywordsActivity
import com.linecorp.livedoornews.utils.ApiConfig
import com.linecorp.livedoornews.utils.AppResources
import com.squareup.moshi.KotlinJsonAdapterFactory
import com.squareup.moshi.Moshi

//user_id => api_param_user_id
//api_param_blog_id => /user/blog/follow/delete
fun BlogArticlesActivity.httpGetBlogFollowDelete(user_id: String, blogId: Int, handler: ((Request,Response,Result<BlogFollowDelete, FuelError>)-> Unit)) {

  // uid and bid are plain aliases of the arguments, and the pair list takes them as they are, so
  // the Int blog id is sent in string form: 42 becomes "42" in the query.
  val uid = user_id
  val bid = blogId
  // The keys come from string resources, so the wire names live in one place. For a GET, Fuel
  // appends these pairs as the query string, giving e.g. {base}/user/blog/follow/delete?{user
  // key}=u1&{blog key}=42.
  val params = listOf(
    AppResources.getString(R.string.api_param_user_id) to uid,
    AppResources.getString(R.string.api_param_blog_id) to bid
  )
  // The activity itself is the Context for the connectivity check, and a false result skips the
  // request entirely.
  if(ApiConfig.isNetworkAvailable(this)) {
    // The call returns at once and the outcome arrives later through handler, so callers should
    // update follow state there rather than after this function returns. Connect and read timeouts
    // come from the api_timeout and api_timeout_read integer resources, in milliseconds as Fuel
    // expects.
    Fuel.get("${ApiConfig.apiBaseUrl}/user/blog/follow/delete", parameters = params)
      .timeout(AppResources.getInteger(R.integer.api_timeout))
      .timeoutRead(AppResources.getInteger(R.integer.api_timeout_read))
      .header(ApiConfig.getAppTokens())
      .responseObject(object: ResponseDeserializable<BlogFollowDelete> {
        // Receives the response body as text. The Kotlin reflection adapter maps JSON fields onto
        // BlogFollowDelete; Moshi yields null for a literal JSON null and throws on malformed
        // JSON.
        override fun deserialize(content: String): BlogFollowDelete? {
          // A new Moshi instance and adapter are built for every response, so nothing is cached or
          // shared between calls.
          return Moshi.Builder()
            .add(KotlinJsonAdapterFactory())
            .build().adapter(BlogFollowDelete::class.java).fromJson(content)
        }
      }, handler)


  }else{
    // This log is the only trace of the offline case: no Result, neither success nor failure,
    // reaches handler.
    Timber.d("WARNING NO NETWORK")
  }
}

/**
 * Sends the same request as the BlogArticlesActivity version, so any change to path, parameters,
 * headers or timeouts must be repeated in every overload to keep the screens consistent.
 */
fun FollowedItemsDisplayActivity.httpGetBlogFollowDelete(user_id: String, blogId: Int, handler: ((Request,Response,Result<BlogFollowDelete, FuelError>)-> Unit)) {

  val uid = user_id
  val bid = blogId
  val params = listOf(
    AppResources.getString(R.string.api_param_user_id) to uid,
    AppResources.getString(R.string.api_param_blog_id) to bid
  )
  // The receiver activity serves as the Context here as well; the offline branch again never calls
  // handler.
  if(ApiConfig.isNetworkAvailable(this)) {
    Fuel.get("${ApiConfig.apiBaseUrl}/user/blog/follow/delete", parameters = params)
      .timeout(AppResources.getInteger(R.integer.api_timeout))
      .timeoutRead(AppResources.getInteger(R.integer.api_timeout_read))
      .header(ApiConfig.getAppTokens())
      .responseObject(object: ResponseDeserializable<BlogFollowDelete> {
        // Parses with the same reflective Moshi setup as the other overloads, one fresh instance
        // per response.
        override fun deserialize(content: String): BlogFollowDelete? {
          return Moshi.Builder()
            .add(KotlinJsonAdapterFactory())
            .build().adapter(BlogFollowDelete::class.java).fromJson(content)
        }
      }, handler)


  }else{
    Timber.d("WARNING NO NETWORK")
  }
}


/**
 * In this fragment version the connectivity check needs a Context, which a fragment has only while
 * attached.
 */
fun FollowKeywordFragment.httpGetBlogFollowDelete(user_id: String, blogId: Int, handler: ((Request,Response,Result<BlogFollowDelete, FuelError>)-> Unit)) {

  val uid = user_id
  val bid = blogId
  val params = listOf(
    AppResources.getString(R.string.api_param_user_id) to uid,
    AppResources.getString(R.string.api_param_blog_id) to bid
  )
  // When context is null, before attach or after detach, the whole block is skipped silently, with
  // no log and no handler call, unlike the offline branch below.
  this.context?.let {

    // it is the non-null context captured by let; only the check uses it, as the Fuel request
    // itself takes no Context.
    if(ApiConfig.isNetworkAvailable(it)) {
      // Failures such as timeouts, non-2xx statuses or body errors arrive in handler as the
      // FuelError side of Result.
      Fuel.get("${ApiConfig.apiBaseUrl}/user/blog/follow/delete", parameters = params)
        .timeout(AppResources.getInteger(R.integer.api_timeout))
        .timeoutRead(AppResources.getInteger(R.integer.api_timeout_read))
        .header(ApiConfig.getAppTokens())
        .responseObject(object: ResponseDeserializable<BlogFollowDelete> {
          override fun deserialize(content: String): BlogFollowDelete? {
            return Moshi.Builder()
              .add(KotlinJsonAdapterFactory())
              .build().adapter(BlogFollowDelete::class.java).fromJson(content)
          }
        }, handler)


    }else{
      Timber.d("WARNING NO NETWORK")
    }

  }
}



/**
 * Identical to the FollowKeywordFragment version, including the silent skip when the fragment has
 * no context.
 */
fun SearchFragment.httpGetBlogFollowDelete(user_id: String, blogId: Int, handler: ((Request,Response,Result<BlogFollowDelete, FuelError>)-> Unit)) {

  val uid = user_id
  val bid = blogId
  val params = listOf(
    AppResources.getString(R.string.api_param_user_id) to uid,
    AppResources.getString(R.string.api_param_blog_id) to bid
  )
  // A null context drops the request with no log line, so callers cannot tell it apart from a
  // request still pending.
  this.context?.let {

    if(ApiConfig.isNetworkAvailable(it)) {
      Fuel.get("${ApiConfig.apiBaseUrl}/user/blog/follow/delete", parameters = params)
        .timeout(AppResources.getInteger(R.integer.api_timeout))
        .timeoutRead(AppResources.getInteger(R.integer.api_timeout_read))
        .header(ApiConfig.getAppTokens())
        .responseObject(object: ResponseDeserializable<BlogFollowDelete> {
          // The parse result becomes the success value handed to handler together with the raw
          // Request and Response.
          override fun deserialize(content: String): BlogFollowDelete? {
            return Moshi.Builder()
              .add(KotlinJsonAdapterFactory())
              .build().adapter(BlogFollowDelete::class.java).fromJson(content)
          }
        }, handler)


    }else{
      Timber.d("WARNING NO NETWORK")
    }

  }
}


/**
 * The activity receiver gives direct Context access, so unlike the fragment versions there is no
 * attach check.
 */
fun SearchBlogListActivity.httpGetBlogFollowDelete(user_id: String, blogId: Int, handler: ((Request,Response,Result<BlogFollowDelete, FuelError>)-> Unit)) {

  val uid = user_id
  val bid = blogId
  val params = listOf(
    AppResources.getString(R.string.api_param_user_id) to uid,
    AppResources.getString(R.string.api_param_blog_id) to bid
  )
  // Only connectivity gates the request; an empty user_id is still sent as an empty parameter
  // value.
  if(ApiConfig.isNetworkAvailable(this)) {
    Fuel.get("${ApiConfig.apiBaseUrl}/user/blog/follow/delete", parameters = params)
      .timeout(AppResources.getInteger(R.integer.api_timeout))
      .timeoutRead(AppResources.getInteger(R.integer.api_timeout_read))
      .header(ApiConfig.getAppTokens())
      .responseObject(object: ResponseDeserializable<BlogFollowDelete> {
        override fun deserialize(content: String): BlogFollowDelete? {
          return Moshi.Builder()
            .add(KotlinJsonAdapterFactory())
            .build().adapter(BlogFollowDelete::class.java).fromJson(content)
        }
      }, handler)


  }else{
    Timber.d("WARNING NO NETWORK")
  }
}


/**
 * SearchFragment2 uses the same context guard as the other fragments before checking the network.
 */
fun SearchFragment2.httpGetBlogFollowDelete(user_id: String, blogId: Int, handler: ((Request,Response,Result<BlogFollowDelete, FuelError>)-> Unit)) {

  val uid = user_id
  val bid = blogId
  val params = listOf(
    AppResources.getString(R.string.api_param_user_id) to uid,
    AppResources.getString(R.string.api_param_blog_id) to bid
  )

  // The let block wraps both the check and the request, so neither runs while the fragment is
  // detached.
  this.context?.let {
    if(ApiConfig.isNetworkAvailable(it)) {
      Fuel.get("${ApiConfig.apiBaseUrl}/user/blog/follow/delete", parameters = params)
        .timeout(AppResources.getInteger(R.integer.api_timeout))
        .timeoutRead(AppResources.getInteger(R.integer.api_timeout_read))
        .header(ApiConfig.getAppTokens())
        .responseObject(object: ResponseDeserializable<BlogFollowDelete> {
          override fun deserialize(content: String): BlogFollowDelete? {
            return Moshi.Builder()
              .add(KotlinJsonAdapterFactory())
              .build().adapter(BlogFollowDelete::class.java).fromJson(content)
          }
        }, handler)


    }else{
      Timber.d("WARNING NO NETWORK")
    }
  }
}



/**
 * SearchKeywordsActivity version of the delete call; the body matches the other activity
 * overloads.
 */
fun SearchKeywordsActivity.httpGetBlogFollowDelete(user_id: String, blogId: Int, handler: ((Request,Response,Result<BlogFollowDelete, FuelError>)-> Unit)) {

  val uid = user_id
  val bid = blogId
  val params = listOf(
    AppResources.getString(R.string.api_param_user_id) to uid,
    AppResources.getString(R.string.api_param_blog_id) to bid
  )
  // Offline devices get only the debug log below, so any pending UI state must be cleared by the
  // caller.
  if(ApiConfig.isNetworkAvailable(this)) {
    Fuel.get("${ApiConfig.apiBaseUrl}/user/blog/follow/delete", parameters = params)
      .timeout(AppResources.getInteger(R.integer.api_timeout))
      .timeoutRead(AppResources.getInteger(R.integer.api_timeout_read))
      .header(ApiConfig.getAppTokens())
      .responseObject(object: ResponseDeserializable<BlogFollowDelete> {
        override fun deserialize(content: String): BlogFollowDelete? {
          return Moshi.Builder()
            .add(KotlinJsonAdapterFactory())
            .build().adapter(BlogFollowDelete::class.java).fromJson(content)
        }
      }, handler)


  }else{
    Timber.d("WARNING NO NETWORK")
  }
}


//user_id => api_param_user_id
//api_param_blog_id => /user/blog/follow/register
fun BlogArticlesActivity.httpGetBlogFollowRegister(user_id: String, blogId: Int, handler: ((Request,Response,Result<BlogFollowRegister, FuelError>)-> Unit)) {

  // Register mirrors delete: it uses the same parameter pair and guards, and only the path and
  // result type differ.
  val uid = user_id
  val bid = blogId
  val params = listOf(
    AppResources.getString(R.string.api_param_user_id) to uid,
    AppResources.getString(R.string.api_param_blog_id) to bid
  )
  if(ApiConfig.isNetworkAvailable(this)) {
    // The register path adds the follow. The handler receives Result<BlogFollowRegister,
    // FuelError>, so a caller cannot reuse a delete handler here.
    Fuel.get("${ApiConfig.apiBaseUrl}/user/blog/follow/register", parameters = params)
      .timeout(AppResources.getInteger(R.integer.api_timeout))
      .timeoutRead(AppResources.getInteger(R.integer.api_timeout_read))
      .header(ApiConfig.getAppTokens())
      .responseObject(object: ResponseDeserializable<BlogFollowRegister> {
        // Maps the body onto BlogFollowRegister with a freshly built Moshi adapter, as for delete.
        override fun deserialize(content: String): BlogFollowRegister? {
          return Moshi.Builder()
            .add(KotlinJsonAdapterFactory())
            .build().adapter(BlogFollowRegister::class.java).fromJson(content)
        }
      }, handler)


  }else{
    // Offline, the follow is neither sent nor queued, and handler stays silent.
    Timber.d("WARNING NO NETWORK")
  }
}


//user_id => api_param_user_id
//api_param_blog_id => /user/blog/follow/register
fun FollowedItemsDisplayActivity.httpGetBlogFollowRegister(user_id: String, blogId: Int, handler: ((Request,Response,Result<BlogFollowRegister, FuelError>)-> Unit)) {

  // FollowedItemsDisplayActivity can both register and delete follows through these paired
  // overloads, which share parameter names and headers.
  val uid = user_id
  val bid = blogId
  val params = listOf(
    AppResources.getString(R.string.api_param_user_id) to uid,
    AppResources.getString(R.string.api_param_blog_id) to bid
  )
  // The activity is its own Context for the check, so there is no null guard.
  if(ApiConfig.isNetworkAvailable(this)) {
    Fuel.get("${ApiConfig.apiBaseUrl}/user/blog/follow/register", parameters = params)
      .timeout(AppResources.getInteger(R.integer.api_timeout))
      .timeoutRead(AppResources.getInteger(R.integer.api_timeout_read))
      .header(ApiConfig.getAppTokens())
      .responseObject(object: ResponseDeserializable<BlogFollowRegister> {
        override fun deserialize(content: String): BlogFollowRegister? {
          return Moshi.Builder()
            .add(KotlinJsonAdapterFactory())
            .build().adapter(BlogFollowRegister::class.java).fromJson(content)
        }
      }, handler)


  }else{
    Timber.d("WARNING NO NETWORK")
  }
}


/**
 * This fragment version of register skips everything while the fragment has no Context.
 */
fun FollowKeywordFragment.httpGetBlogFollowRegister(user_id: String, blogId: Int, handler: ((Request,Response,Result<BlogFollowRegister, FuelError>)-> Unit)) {

  val uid = user_id
  val bid = blogId
  val params = listOf(
    AppResources.getString(R.string.api_param_user_id) to uid,
    AppResources.getString(R.string.api_param_blog_id) to bid
  )
  // A null context means no request, no log and no handler call.
  this.context?.let {

    if(ApiConfig.isNetworkAvailable(it)) {
      Fuel.get("${ApiConfig.apiBaseUrl}/user/blog/follow/register", parameters = params)
        .timeout(AppResources.getInteger(R.integer.api_timeout))
        .timeoutRead(AppResources.getInteger(R.integer.api_timeout_read))
        .header(ApiConfig.getAppTokens())
        .responseObject(object: ResponseDeserializable<BlogFollowRegister> {
          // A malformed body makes Moshi throw here instead of returning a value.
          override fun deserialize(content: String): BlogFollowRegister? {
            return Moshi.Builder()
              .add(KotlinJsonAdapterFactory())
              .build().adapter(BlogFollowRegister::class.java).fromJson(content)
          }
        }, handler)


    }else{
      Timber.d("WARNING NO NETWORK")
    }
  }
}


/**
 * SearchFragment register matches the FollowKeywordFragment version line for line.
 */
fun SearchFragment.httpGetBlogFollowRegister(user_id: String, blogId: Int, handler: ((Request,Response,Result<BlogFollowRegister, FuelError>)-> Unit)) {

  val uid = user_id
  val bid = blogId
  val params = listOf(
    AppResources.getString(R.string.api_param_user_id) to uid,
    AppResources.getString(R.string.api_param_blog_id) to bid
  )
  // The request goes out only while the fragment is attached and the network check passes.
  this.context?.let {
    if(ApiConfig.isNetworkAvailable(it)) {
      Fuel.get("${ApiConfig.apiBaseUrl}/user/blog/follow/register", parameters = params)
        .timeout(AppResources.getInteger(R.integer.api_timeout))
        .timeoutRead(AppResources.getInteger(R.integer.api_timeout_read))
        .header(ApiConfig.getAppTokens())
        .responseObject(object: ResponseDeserializable<BlogFollowRegister> {
          override fun deserialize(content: String): BlogFollowRegister? {
            return Moshi.Builder()
              .add(KotlinJsonAdapterFactory())
              .build().adapter(BlogFollowRegister::class.java).fromJson(content)
          }
        }, handler)


    }else{
      Timber.d("WARNING NO NETWORK")
    }
  }
}



/**
 * SearchBlogListActivity register goes through the activity path with no attach check.
 */
fun SearchBlogListActivity.httpGetBlogFollowRegister(user_id: String, blogId: Int, handler: ((Request,Response,Result<BlogFollowRegister, FuelError>)-> Unit)) {

  val uid = user_id
  val bid = blogId
  val params = listOf(
    AppResources.getString(R.string.api_param_user_id) to uid,
    AppResources.getString(R.string.api_param_blog_id) to bid
  )
  // Both parameters are sent whatever their values; only connectivity decides whether the request
  // is made.
  if(ApiConfig.isNetworkAvailable(this)) {
    Fuel.get("${ApiConfig.apiBaseUrl}/user/blog/follow/register", parameters = params)
      .timeout(AppResources.getInteger(R.integer.api_timeout))
      .timeoutRead(AppResources.getInteger(R.integer.api_timeout_read))
      .header(ApiConfig.getAppTokens())
      .responseObject(object: ResponseDeserializable<BlogFollowRegister> {
        override fun deserialize(content: String): BlogFollowRegister? {
          return Moshi.Builder()
            .add(KotlinJsonAdapterFactory())
            .build().adapter(BlogFollowRegister::class.java).fromJson(content)
        }
      }, handler)


  }else{
    Timber.d("WARNING NO NETWORK")
  }
}



/**
 * SearchFragment2 register follows the same guarded fragment pattern.
 */
fun SearchFragment2.httpGetBlogFollowRegister(user_id: String, blogId: Int, handler: ((Request,Response,Result<BlogFollowRegister, FuelError>)-> Unit)) {

  val uid = user_id
  val bid = blogId
  val params = listOf(
    AppResources.getString(R.string.api_param_user_id) to uid,
    AppResources.getString(R.string.api_param_blog_id) to bid
  )
  // A detached fragment drops the call silently, so a follow toggle shown in the UI may not match
  // the server.
  this.context?.let {
    if(ApiConfig.isNetworkAvailable(it)) {
      Fuel.get("${ApiConfig.apiBaseUrl}/user/blog/follow/register", parameters = params)
        .timeout(AppResources.getInteger(R.integer.api_timeout))
        .timeoutRead(AppResources.getInteger(R.integer.api_timeout_read))
        .header(ApiConfig.getAppTokens())
        .responseObject(object: ResponseDeserializable<BlogFollowRegister> {
          override fun deserialize(content: String): BlogFollowRegister? {
            return Moshi.Builder()
              .add(KotlinJsonAdapterFactory())
              .build().adapter(BlogFollowRegister::class.java).fromJson(content)
          }
        }, handler)


    }else{
      Timber.d("WARNING NO NETWORK")
    }
  }
}



/**
 * SearchKeywordsActivity register is the last overload and has the same shape as the other
 * activity versions.
 */
fun SearchKeywordsActivity.httpGetBlogFollowRegister(user_id: String, blogId: Int, handler: ((Request,Response,Result<BlogFollowRegister, FuelError>)-> Unit)) {

  val uid = user_id
  val bid = blogId
  val params = listOf(
    AppResources.getString(R.string.api_param_user_id) to uid,
    AppResources.getString(R.string.api_param_blog_id) to bid
  )
  // Once this check passes, the request, headers and parsing are exactly those of every other
  // register overload.
  if(ApiConfig.isNetworkAvailable(this)) {
    Fuel.get("${ApiConfig.apiBaseUrl}/user/blog/follow/register", parameters = params)
      .timeout(AppResources.getInteger(R.integer.api_timeout))
      .timeoutRead(AppResources.getInteger(R.integer.api_timeout_read))
      .header(ApiConfig.getAppTokens())
      .responseObject(object: ResponseDeserializable<BlogFollowRegister> {
        override fun deserialize(content: String): BlogFollowRegister? {
          return Moshi.Builder()
            .add(KotlinJsonAdapterFactory())
            .build().adapter(BlogFollowRegister::class.java).fromJson(content)
        }
      }, handler)


  }else{
    // This is the only feedback for an offline register attempt; no Result reaches handler.
    Timber.d("WARNING NO NETWORK")
  }
}
