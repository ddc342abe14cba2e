/*
 * Declares the Retrofit contract for the app's server calls: Retrofit builds an implementation at
 * runtime, and each method returns an unexecuted Call that the caller runs once with execute() or
 * enqueue(). There are two families of endpoint. One is the form-encoded or multipart posts to
 * khata.php, where every call carries a caller-chosen type value because they all share one path.
 * The other is the JSON endpoints under api/, which take a Map body and explicit Accept and
 * Authorization headers. Responses are converted into the listed model classes or a raw Gson
 * JsonObject, and two methods replace the fixed path with a full @Url.
 */
package com.quanevel.JebKhata.WebServices;

import com.quanevel.JebKhata.Models.AddCustomerModel;
import com.quanevel.JebKhata.Models.AllChildsInKhataModel;
import com.quanevel.JebKhata.Models.AllKhataBooksModel;
import com.quanevel.JebKhata.Models.AllTransactionsModel;
import com.quanevel.JebKhata.Models.BusinessCardDetailModel;
import com.quanevel.JebKhata.Models.CheckReferralCodeModel;
import com.quanevel.JebKhata.Models.CheckSumHashModel;
import com.quanevel.JebKhata.Models.CountriesModal;
import com.quanevel.JebKhata.Models.CreateKhataBookModal;
import com.quanevel.JebKhata.Models.CreditDebitAmountModel;
import com.quanevel.JebKhata.Models.DeleteTransactionModel;
import com.quanevel.JebKhata.Models.GroupDetailModal.GroupDetailModal;
import com.quanevel.JebKhata.Models.IsAppPaidModel;
import com.quanevel.JebKhata.Models.LoginModal;
import com.quanevel.JebKhata.Models.MyGroupsModal.MyGroupsModal;
import com.quanevel.JebKhata.Models.MyTransectionsModal;
import com.quanevel.JebKhata.Models.ProfileModel;
import com.quanevel.JebKhata.Models.ReportSectionModel;
import com.quanevel.JebKhata.Models.SendSmsModel;
import com.quanevel.JebKhata.Models.ShowFullAmountModel;
import com.quanevel.JebKhata.Models.TransactionSuccessModel;
import com.quanevel.JebKhata.Models.UpdateKhataNameModel;
import com.google.gson.JsonObject;

import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Url;

/**
 * Has no state of its own, so every method builds an independent request; a Call object can be
 * executed only once, and a retry needs clone().
 */
public interface ApiService {

    @FormUrlEncoded
    @POST("khata.php")
    Call<ProfileModel> profileDetail(@Field("type") String type,
                                     @Field("id") String id);

    /**
     * The start and end strings go to the server exactly as given, so any date format must already
     * be applied by the caller.
     */
    @FormUrlEncoded
    @POST("khata.php")
    Call<ReportSectionModel> getReport(@Field("type") String type,
                                       @Field("khata_id") String khata_id,
                                       @Field("start") String start,
                                       @Field("end") String end);


    /**
     * The Java parameter id is sent under the form name child_id; the annotation string, not the
     * parameter name, is what the server sees.
     */
    @FormUrlEncoded
    @POST("khata.php")
    Call<ShowFullAmountModel> fullAmount(@Field("type") String type,
                                         @Field("child_id") String id,
                                         @Field("khata_id") String khata_id);

    /**
     * Sends a new entry's details together with optional opening debit and credit values in one
     * request; Retrofit leaves out any field whose argument is null instead of sending an empty
     * value.
     */
    @FormUrlEncoded
    @POST("khata.php")
    Call<AddCustomerModel> addCustomer(@Field("type") String type,
                                       @Field("user_id") String user_id,
                                       @Field("khata_id") String khata_id,
                                       @Field("name") String name,
                                       @Field("phone") String phone,
                                       @Field("address") String address,
                                       @Field("debit") String debit,
                                       @Field("credit") String credit,
                                       @Field("date") String date,
                                       @Field("comment") String comment);

    /**
     * Uses the same response model as allDisableKhataUsers, so both lists can be shown by the same
     * parsing code, and only the type value picks which list the server returns.
     */
    @FormUrlEncoded
    @POST("khata.php")
    Call<AllChildsInKhataModel> allChildsList(@Field("type") String type,
                                              @Field("khata_id") String khata_id);

    /**
     * The status string is passed through unchanged; the reply comes back as a raw JsonObject, so
     * callers must read its keys by hand.
     */
    @FormUrlEncoded
    @POST("khata.php")
    Call<JsonObject> disableKhataUser(@Field("type") String type,
                                      @Field("khata_id") String khata_id,
                                      @Field("id") String id,
                                      @Field("status") String status);

    /**
     * The parameter order here is id then khata_id, unlike disableKhataUser; arguments are matched
     * by position, so swapping them sends each value under the wrong name.
     */
    @FormUrlEncoded
    @POST("khata.php")
    Call<JsonObject> deleteKhataUser(@Field("type") String type,
                                     @Field("id") String id,
                                     @Field("khata_id") String khata_id );

    /**
     * Has the same shape as allChildsList; the two differ only in the type value the caller
     * passes.
     */
    @FormUrlEncoded
    @POST("khata.php")
    Call<AllChildsInKhataModel> allDisableKhataUsers(@Field("type") String type,
                                                     @Field("khata_id") String khata_id);

    /**
     * Sends name, phone and address together, so a caller changing one field must still pass the
     * current values of the others or null to omit them.
     */
    @FormUrlEncoded
    @POST("khata.php")
    Call<JsonObject> updateCustomerDetail(@Field("type") String type,
                                          @Field("id") String id,
                                          @Field("khata_id") String khata_id,
                                          @Field("name") String name,
                                          @Field("phone") String phone,
                                          @Field("address") String address);

    /**
     * The response model lists the khata books that the server returns for the given user_id.
     */
    @FormUrlEncoded
    @POST("khata.php")
    Call<AllKhataBooksModel> allKhatabooksList(@Field("type") String type,
                                               @Field("user_id") String user_id);


    /**
     * Both child_id and khata_id are sent, so a transaction list is requested for one child within
     * one khata.
     */
    @FormUrlEncoded
    @POST("khata.php")
    Call<AllTransactionsModel> allTransactions(@Field("type") String type,
                                               @Field("child_id") String child_id,
                                               @Field("khata_id") String khata_id);

    @Multipart
    @POST("khata.php")
    Call<CreditDebitAmountModel> enterdebitAmount(@Part("type") RequestBody type,
                                                  @Part("child_id") RequestBody childid,
                                                  @Part("khata_id") RequestBody khataid,
                                                  @Part("debit") RequestBody debit_amount,
                                                  @Part MultipartBody.Part file,
                                                  @Part("comment") RequestBody comment,
                                                  @Part("date") RequestBody date,
                                                  @Part("phone") RequestBody phone);

    /**
     * Mirrors enterdebitAmount except that the amount goes in a part named credit instead of
     * debit; passing a null file part leaves the attachment out.
     */
    @Multipart
    @POST("khata.php")
    Call<CreditDebitAmountModel> entercreditAmount(@Part("type") RequestBody type,
                                                   @Part("child_id") RequestBody childid,
                                                   @Part("khata_id") RequestBody khataid,
                                                   @Part("credit") RequestBody credit_amount,
                                                   @Part MultipartBody.Part file,
                                                   @Part("comment") RequestBody comment,
                                                   @Part("date") RequestBody date,
                                                   @Part("phone") RequestBody phone);


    /**
     * Like enterdebitAmount plus an id part, which names the existing entry to change; id comes
     * after date in the argument list, so positional calls must keep that order.
     */
    @Multipart
    @POST("khata.php")
    Call<CreditDebitAmountModel> updateDebitAmount(@Part("type") RequestBody type,
                                                   @Part("child_id") RequestBody childid,
                                                   @Part("khata_id") RequestBody khataid,
                                                   @Part("debit") RequestBody debit_amount,
                                                   @Part MultipartBody.Part file,
                                                   @Part("comment") RequestBody comment,
                                                   @Part("date") RequestBody date,
                                                   @Part("id") RequestBody id,
                                                   @Part("phone") RequestBody phone);

    /**
     * The credit twin of updateDebitAmount, with the same argument order and the same extra id
     * part.
     */
    @Multipart
    @POST("khata.php")
    Call<CreditDebitAmountModel> updateCreditAmount(@Part("type") RequestBody type,
                                                    @Part("child_id") RequestBody childid,
                                                    @Part("khata_id") RequestBody khataid,
                                                    @Part("credit") RequestBody credit_amount,
                                                    @Part MultipartBody.Part file,
                                                    @Part("comment") RequestBody comment,
                                                    @Part("date") RequestBody date,
                                                    @Part("id") RequestBody id,
                                                    @Part("phone") RequestBody phone);

    /**
     * Only type, id and the file part are sent; the reply reuses UpdateKhataNameModel, as do the
     * other single-field updates below.
     */
    @Multipart
    @POST("khata.php")
    Call<UpdateKhataNameModel> updateImage(@Part("type") RequestBody type,
                                           @Part("id") RequestBody id,
                                           @Part MultipartBody.Part file);


    /**
     * Replaces one field, khata_name, for the record named by id; the name parameter comes before
     * id, unlike most methods here.
     */
    @FormUrlEncoded
    @POST("khata.php")
    Call<UpdateKhataNameModel> updateKhataName(@Field("type") String type,
                                               @Field("khata_name") String khata_name,
                                               @Field("id") String id);

    /**
     * Same shape as updateKhataName but sends the value under the name field.
     */
    @FormUrlEncoded
    @POST("khata.php")
    Call<UpdateKhataNameModel> updateUserName(@Field("type") String type,
                                              @Field("name") String name,
                                              @Field("id") String id);


    /**
     * Same shape as updateKhataName but sends the value under business_name.
     */
    @FormUrlEncoded
    @POST("khata.php")
    Call<UpdateKhataNameModel> updateBusinessName(@Field("type") String type,
                                                  @Field("business_name") String business_name,
                                                  @Field("id") String id);

    /**
     * Both khata_id and user_id are sent, pairing the book with its owner; the reply is a raw
     * JsonObject.
     */
    @FormUrlEncoded
    @POST("khata.php")
    Call<JsonObject> deleteKhatabook(@Field("type") String type,
                                     @Field("khata_id") String khata_id,
                                     @Field("user_id") String user_id);


    /**
     * Sends phone number, country, country code and currency code in a single form post; the
     * LoginModal reply carries whatever the server returns for that number.
     */
    @FormUrlEncoded
    @POST("khata.php")
    Call<LoginModal> loginUser(@Field("type") String type,
                               @Field("phone_no") String phone_no,
                               @Field("country") String country,
                               @Field("country_code") String country_code,
                               @Field("currency_code") String currency_code);

    /**
     * Sends only the type field, so the reply depends on nothing the caller supplies beyond the
     * action.
     */
    @FormUrlEncoded
    @POST("khata.php")
    Call<CountriesModal> getCountries(@Field("type") String type);

    /**
     * The code is sent under the form name reff_code; the spelling must match what the server
     * expects.
     */
    @FormUrlEncoded
    @POST("khata.php")
    Call<CheckReferralCodeModel> checkReferralCode(@Field("type") String type,
                                                   @Field("reff_code") String reff_code);

    @FormUrlEncoded
    @POST
    Call<CheckSumHashModel> paytm(@Url String url,
                                  @Field("MID") String MID,
                                  @Field("ORDER_ID") String ORDER_ID,
                                  @Field("CUST_ID") String CUST_ID,
                                  @Field("INDUSTRY_TYPE_ID") String INDUSTRY_TYPE_ID,
                                  @Field("CHANNEL_ID") String CHANNEL_ID,
                                  @Field("TXN_AMOUNT") String TXN_AMOUNT,
                                  @Field("WEBSITE") String WEBSITE,
                                  @Field("CALLBACK_URL") String CALLBACK_URL);

    /**
     * payment_json is a single string field, so the caller must serialize the payment result to
     * JSON text before passing it.
     */
    @FormUrlEncoded
    @POST("khata.php")
    Call<TransactionSuccessModel> sendTransactionResponse(@Field("type") String type,
                                                          @Field("phone") String phone,
                                                          @Field("reff_code") String reff_code,
                                                          @Field("payment_json") String payment_json);

    /**
     * Sends only the type field; the IsAppPaidModel reply holds the server's answer.
     */
    @FormUrlEncoded
    @POST("khata.php")
    Call<IsAppPaidModel> isAppPaid(@Field("type") String type);

    /**
     * The id selects whose card details are returned; the same id is used by updateBusinessCard to
     * change them.
     */
    @FormUrlEncoded
    @POST("khata.php")
    Call<BusinessCardDetailModel> businessCardDetail(@Field("type") String type,
                                                     @Field("id") String id);

    /**
     * Sends the entry id along with child_id and khata_id, so the server receives the full context
     * of the transaction being removed.
     */
    @FormUrlEncoded
    @POST("khata.php")
    Call<DeleteTransactionModel> deleteTransaction(@Field("type") String type,
                                                   @Field("id") String id,
                                                   @Field("child_id") String child_id,
                                                   @Field("khata_id") String khata_id
                  );

    /**
     * Looks entries up by phone rather than by an id, unlike the other listing calls.
     */
    @FormUrlEncoded
    @POST("khata.php")
    Call<MyTransectionsModal> getMyTransections(@Field("type") String type,
                                                @Field("phone") String phone);

    /**
     * Creates a khata book for user_id in one request with name, business name and category; the
     * CreateKhataBookModal reply is the server's result.
     */
    @FormUrlEncoded
    @POST("khata.php")
    Call<CreateKhataBookModal> createKhataBook(@Field("type") String type,
                                               @Field("user_id") String user_id,
                                               @Field("khata_name") String khata_name,
                                               @Field("business_name") String business_name,
                                               @Field("category") String category);


    /**
     * All of tag, email, phone and address go in one form post, so a partial edit must resend
     * unchanged values.
     */
    @FormUrlEncoded
    @POST("khata.php")
    Call<UpdateKhataNameModel> updateBusinessCard(@Field("type") String type,
                                                  @Field("id") String id,
                                                  @Field("tag") String tag,
                                                  @Field("email") String email,
                                                  @Field("phone") String phone,
                                                  @Field("address") String address);

    /**
     * The phone number is sent under phone_no and the text under msg; what happens next is up to
     * the server.
     */
    @FormUrlEncoded
    @POST("khata.php")
    Call<SendSmsModel> sendSms(@Field("type") String type,
                               @Field("phone_no") String phone,
                               @Field("msg") String msg);

    /**
     * Sends a token string for the record named by id; the reply is left as a raw JsonObject.
     */
    @FormUrlEncoded
    @POST("khata.php")
    Call<JsonObject> updateToken(@Field("type") String type,
                                 @Field("token") String token,
                                 @Field("id") String id);

    /**
     * Sends both a message and a notification value for the record named by id.
     */
    @FormUrlEncoded
    @POST("khata.php")
    Call<JsonObject> updateNotification(@Field("type") String type,
                                        @Field("message") String message,
                                        @Field("notification") String notification,
                                        @Field("id") String id);

    /**
     * From here on the paths are under api/ and take a Map body, which the Retrofit converter
     * serializes as the request body; this call sends no Authorization header.
     */
    @POST("api/login")
    Call<JsonObject> updateUserToken(@Body Map<String, Object> param);


    /**
     * The static Content-Type header is added to every call of this method, while Accept and
     * Authorization are full header values supplied per call, e.g. a complete "Bearer ..." string;
     * a null header argument is omitted.
     */
    @POST("api/groups")
    @Headers("Content-Type: application/json")
    Call<JsonObject> createGroup(@Body Map<String,Object> param,
                                 @Header("Accept") String accept,
                                 @Header("Authorization") String authorization);

    /**
     * A GET with no body still sends the static Content-Type header; the response is parsed into
     * MyGroupsModal.
     */
    @GET("api/groups")
    @Headers("Content-Type: application/json")
    Call<MyGroupsModal> getMyGroups(@Header("Accept") String accept,
                                    @Header("Authorization") String authorization);


    @GET
    Call<GroupDetailModal> getGroupDetail(@Url String url,
                                          @Header("Accept") String accept,
                                          @Header("Authorization") String authorization);

    @DELETE("api/grouptransactions/{id}")
    @Headers("Content-Type: application/json")
    Call<JsonObject> delete(@Path("id") String id,
                            @Header("Accept") String accept,
                            @Header("Authorization") String authorization);

    /**
     * Uses PUT on the group resource with a Map body; group_id fills the path and the body carries
     * the fields to change.
     */
    @PUT("api/groups/{group_id}")
    @Headers("Content-Type: application/json")
    Call<JsonObject> groupActivate(@Path("group_id") String group_id,
                                   @Body Map<String, Object> param,
                                   @Header("Accept") String accept,
                                   @Header("Authorization") String authorization);


    /**
     * The Map body is posted as-is, so its keys must match what the server's groupusers endpoint
     * reads.
     */
    @POST("api/groupusers")
    @Headers("Content-Type: application/json")
    Call<JsonObject> addUsersToGroup(@Body Map<String,Object> param,
                                 @Header("Accept") String accept,
                                 @Header("Authorization") String authorization);

    /**
     * Posts a new group transaction built from the Map; the matching delete method removes one by
     * its id.
     */
    @POST("api/grouptransactions")
    @Headers("Content-Type: application/json")
    Call<JsonObject> addTransaction(@Body Map<String,Object> param,
                                 @Header("Accept") String accept,
                                 @Header("Authorization") String authorization);

    /**
     * Sends DELETE to the same api/groups/{id} path that groupActivate updates with PUT; only the
     * HTTP method differs between the two calls.
     */
    @DELETE("api/groups/{id}")
    @Headers("Content-Type: application/json")
    Call<JsonObject> groupDiactivate(@Path("id") String id,
                                   @Header("Accept") String accept,
                                   @Header("Authorization") String authorization);
}
