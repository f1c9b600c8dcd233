package org.valrivik.plugin.food.thrift;

import com.microsoft.thrifty.service.ServiceMethodCallback;

public interface FoodService {
  /**
   * Gets the restaurants, with the picture style of their cards.
   */
  void getRestaurants(ServiceMethodCallback<FoodRestaurantsResponse>callback);

  /**
   * Gets the meal types, with the picture style of their rows.
   */
  void getMealTypes(ServiceMethodCallback<FoodTypesResponse>callback);

  /**
   * Gets the meals of one page (day), optionally of one restaurant and/or one meal type.
   * 
   * @param request request data
   */
  void getMeals(FoodMealsRequest request, ServiceMethodCallback<FoodMealsResponse>callback);

  /**
   * Records the user's satisfaction with a restaurant.
   * 
   * @param request request data
   */
  void reportFoodSatisfaction(FoodSatisfactionRequest request, ServiceMethodCallback<FoodSatisfactionResponse>callback);
}
