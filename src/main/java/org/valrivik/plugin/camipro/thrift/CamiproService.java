package org.valrivik.plugin.camipro.thrift;

import com.microsoft.thrifty.service.ServiceMethodCallback;

public interface CamiproService {
  /**
   * Gets an account's balance, transactions and buttons, and the list of the user's accounts.
   */
  void getCamiproAccount(CamiproAccountRequest request, ServiceMethodCallback<CamiproAccountReply> callback);

  /**
   * Gets the user's cards with their status.
   */
  void getCamiproCards(ServiceMethodCallback<CamiproCardReply> callback);

  void blockCamiproCard(CamiproBlockRequest request, ServiceMethodCallback<CamiproBlockReply> callback);

  void unblockCamiproCard(CamiproBlockRequest request, ServiceMethodCallback<CamiproBlockReply> callback);

  /**
   * Starts a top-up; the reply names the payment page to open.
   */
  void rechargeCamiproAccount(CamiproRechargeRequest request, ServiceMethodCallback<CamiproRechargeReply> callback);

  /**
   * Sends credits from one of the user's accounts to a person of the directory.
   */
  void transferCamiproCredits(CamiproTransferRequest request, ServiceMethodCallback<CamiproTransferReply> callback);
}
