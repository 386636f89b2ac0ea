/*
 * Retrofit interface whose paths are relative to the base URL of the Retrofit instance that
 * creates it. The two GET calls send their arguments as query parameters and the two POST calls
 * send them as form fields. Every answer is wrapped in ApiResponse, whose data is a game list, one
 * game, or a string for the two reports.
 */
package n7;

import com.alneto.mazuhd.bean.ApiResponse;
import com.alneto.mazuhd.bean.GameItem;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The game API: the games list, one game's info and the play-time and reward reports.
 */
public interface GameApi {

    @GET("games/list")
    Call<ApiResponse<List<GameItem>>> fetchGames(@Query("maxId") int maxId, @Query("advertisingId") String advertisingId,
            @Query("language") String language, @Query("country") String country);

    @GET("games/info")
    Call<ApiResponse<GameItem>> getGameInfo(@Query("id") int id, @Query("advertisingId") String advertisingId,
            @Query("language") String language, @Query("country") String country);

    @FormUrlEncoded
    @POST("games/playtime")
    Call<ApiResponse<String>> reportPlayTime(@Field("gameId") int gameId, @Field("advertisingId") String advertisingId,
            @Field("playTime") long playTime, @Field("sessionId") String sessionId);

    @FormUrlEncoded
    @POST("games/reward")
    Call<ApiResponse<String>> reportReward(@Field("gameId") int gameId, @Field("advertisingId") String advertisingId,
            @Field("count") int count);
}
