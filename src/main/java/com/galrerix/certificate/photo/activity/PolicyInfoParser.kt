/*
 * Supplies RxHttp with a parser that yields PolicyInfoModel, adding nothing to the inherited
 * SimpleParser.
 */
package com.galrerix.certificate.photo.activity

import com.galrerix.certificate.photo.loginAndVip.model.PolicyInfoModel
import rxhttp.wrapper.parse.SimpleParser

class PolicyInfoParser : SimpleParser<PolicyInfoModel>() {
}
