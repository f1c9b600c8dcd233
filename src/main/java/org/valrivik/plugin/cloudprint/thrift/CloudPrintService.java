package org.valrivik.plugin.cloudprint.thrift;

import com.microsoft.thrifty.service.ServiceMethodCallback;

public interface CloudPrintService {
  /**
   * Gets the printing options available for a document.
   */
  void getAvailableConfig(CloudPrintAvailableConfigRequest request, ServiceMethodCallback<CloudPrintAvailableConfigResponse> callback);

  /**
   * Prints an uploaded document.
   */
  void printDocument(PrintDocumentRequest request, ServiceMethodCallback<PrintDocumentResponse> callback);

  /**
   * Generates the preview of an uploaded document.
   */
  void printPreview(PrintDocumentRequest request, ServiceMethodCallback<PrintPreviewDocumentResponse> callback);

  /**
   * Gets the balances and the print account history.
   */
  void getAccountBalance(ServiceMethodCallback<PrintAccountBalanceResponse> callback);

  /**
   * Transfers money from the personal account to the print account.
   */
  void rechargeAccount(PrintAccountTransferRequest request, ServiceMethodCallback<PrintAccountTransferResponse> callback);

  /**
   * Gets the print jobs of the user.
   */
  void getPrintJobs(ServiceMethodCallback<PrintJobsResponse> callback);
}
