package com.galrerix.certificate.photo.activity

import com.galrerix.certificate.photo.loginAndVip.model.PolicyInfoModel
import rxhttp.wrapper.parse.d_2

class PolicyInfoParser : d_2<PolicyInfoModel>() {
}
