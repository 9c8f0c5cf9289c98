/*
 * Supplies OSS federation credentials built from an AliOssConfig's access key id and secret, with
 * the remaining two token fields passed as empty strings. Each getFederationToken call builds a
 * new token from the config's fields as they stand at that moment.
 */
package com.ralneria.coolplay.oss;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken;
import com.ralneria.coolplay.bean.AliOssConfig;

public class MyOSSCredentialProvider extends OSSFederationCredentialProvider {
    private AliOssConfig data;

    public MyOSSCredentialProvider(AliOssConfig data) {
        this.data = data;
    }

    @Override
    public OSSFederationToken getFederationToken() throws ClientException {
        return new OSSFederationToken(data.access_key_id, data.access_key_secret, "", "");
    }
}
