package com.evsato.sdk.server20.token;

/**
 * Each constant carries no value of its own, so it is identified only by name() and ordinal().
 * Renaming a constant changes name() and valueOf(), and inserting one shifts the ordinal of every
 * later constant. The *_TOAST entries are separate constants from UPDATE_MY_USER_INFO, ADD_USER
 * and REMOVE_USER_ADDITION, so a switch over this enum must handle them separately. TokenMgtSql
 * keeps one of these in memory as the command to run after authentication. It never writes that
 * command to its database.
 */
public enum ApiCommand {

	/**
	 * 계정 확인 API
	 */
	REQUEST_ACCOUNT_EXISTENCE,

	/**
	 * 계정 확인, 인증코드 요청 : 이메일 요청 API
	 */
	REQUEST_AUTH_CODE_EMAIL,

	/**
	 * 계정 확인, 인증코드 요청 : SMS 요청 API
	 */
	REQUEST_AUTH_CODE_SMS,

	/**
	 * email 인증요청 확인 API
	 */
	VERIFY_AUTH_CODE_EMAIL,

	/**
	 * sms 인증요청 확인 API
	 */
	VERIFY_AUTH_CODE_SMS,

	/**
	 * User 가입요청 API
	 */
	REGISTER_USER,

	/**
	 * AccessToken 요청 API
	 */
	REQUEST_ACCESS_TOKEN,

	/**
	 * AccessToken 갱신요청
	 */
	REFRESH_ACCESS_TOKEN,

	/**
	 * Access Token 삭제 요청
	 */
	REMOVE_ACCESS_TOKEN,

	/**
	 *  비밀번호 리셋 요청
	 */
	RESET_PASSWORD,

	/**
	 *  버젼 체크 요청
	 */
	REQUEST_VERSION_CHECK,

	/**
	 * 서버 환경 정보 요청
	 */
	REQUEST_SERVER_ENV,

	/**
	 * APP 정보 업데이트
	 */
	UPDATE_APP_INFO,

	/**
	 * 	회원정보 호출
	 */
	REQUEST_MY_USER_INFO,

	/**
	 * 회원정보 변경
	 */
	UPDATE_MY_USER_INFO,

	/**
	 * 회원 탈퇴 요청
	 */
	WITHDRAW_USER,

	/**
	 * 도어에서 사용자를 삭제한다.
	 */
	REMOVE_PERMISSION_FROM_DOOR,

	/**
	 * 회원가입된 사용자 초대( 도어공유 ) API
	 */
	ADD_USER,

	/**
	 * REQUEST 미 가입자 초대 API
	 */
	REQUEST_USER_ADDITION,

	/**
	 * REMOVE 미 가입자 초대 API
	 */
	REMOVE_USER_ADDITION,

	/**
	 * 비밀번호 검증 API
	 */
	VERIFY_PASSWORD,

	/**
	 * 도어자물쇠 정보 API
	 */
	REQUEST_DOOR_LOCK_INFO,

	/**
	 * 도어 등록하기
	 */
	REGISTER_DOOR,

	/**
	 * 도어정보를 요청한다.
	 */
	REQUEST_DOOR_INFO,

	/**
	 * 도어정보를 업데이트 한다.
	 */
	UPDATE_DOOR_INFO,

	/**
	 * 도어등록 삭제
	 */
	REMOVE_DOOR,

	/**
	 * 도어에 설정된 사용자 권한 목록 제공
	 */
	REQUEST_DOOR_PERMISSIONS,

	/**
	 * 특정 도어에 설정된 사용자 권한 목록 제공
	 */
	REQUEST_DOOR_PERMISSIONS_FOR_DOOR,

	/**
	 * 사용자권한 업데이트
	 */
	UPDATE_DOOR_PERMISSION,

	/**
	 * 도어 액티비티 로그추가
	 */
	PUT_DOOR_ACTIVITY_LOG,

	/**
	 * 도어 액티비티 로그 요청
	 */
	REQUEST_DOOR_ACTIVITY_LOG,

	/**
	 * 임시사용자 키로 도어를 사용할 수 있는 권한을 생성한다.
	 */
	REGISTER_TMP_DOOR_KEY,

	/**
	 *  임시 도어 키 정보를 요청한다.
	 */
	REQUEST_TMP_DOOR_KEY,

	/**
	 * 임시 도어 키 목록을 요청한다.
	 */
	REQUEST_TMP_DOOR_KEY_LIST,

	/**
	 * 임시 도어 키 정보 업데이트
	 */
	UPDATE_TMP_DOOR_KEY,

	/**
	 * 임시사용자 제거 API
	 */
	REMOVE_TMP_DOOR_KEY,

	/**
	 * 인증 코드로 임시 도어 키 정보를 요청한다.
	 */
	REQUEST_TMP_DOOR_KEY_BY_AUTH_CODE,

	/**
	 * 임시사용자 로그 업데이트
	 */
	PUT_DOOR_ACTIVITY_LOG_FOR_TMP_DOOR_KEY,

	/**
	 * OTP(One Time Password) 정보등록
	 */
	REGISTER_OTP_KEY,

	/**
	 * 새로운 OTP를 획득한다.
	 */
	REQUEST_OTP,

	/**
	 * 사용자에게 새로운 App Config 정보를 생성하거나 갱신한다.
	 */
	UPDATE_APP_CONFIG,

	/**
	 * 사용자에게 설정된 App Config 정보를 제공한다.
	 */
	REQUEST_APP_CONFIG,

	/**
	 * App Config 정보를 삭제한다.
	 */
	REMOVE_APP_CONFIG,

	/**
	 * 사용자의 자물쇠에 대한 App Config 정보를 생성하거나 갱신한다.
	 */
	UPDATE_APP_CONFIG_FOR_DOOR,

	/**
	 * 사용자의 자물쇠에 대한 App Config 정보를 제공한다.
	 */
	REQUEST_APP_CONFIG_FOR_DOOR,

	/**
	 * 사용자의 자물쇠 리스트에 대한 App Config 정보를 제공한다.
	 */
	REQUEST_APP_CONFIG_FOR_DOOR_LIST,

	/**
	 * 자물쇠의 App Config 정보를 삭제한다.
	 */
	REMOVE_APP_CONFIG_FOR_DOOR,



	/**
	 * NFC ID 요청
	 */
	REQUEST_NFC_ID,

	// 브릿지, 자물쇠용 API

	/**
	 * 브릿지를 자물쇠에 연결한다.
	 */
	REQUEST_LINK_BRIDGE_TO_DOOR,

	/**
	 * 연결되어 있는 자물쇠를 해제한다.
	 */
	REQUEST_UNLINK_BRIDGE_FROM_DOOR,

	/**
	 * 자물쇠상태를 요청한다.
	 */
	REQUEST_DOOR_STATUS_BY_BRIDGE,

	/**
	 * 브릿지로 자물쇠를 연다.
	 */
	REQUEST_DOOR_OPEN_BY_BRIDGE,

	/**
	 * 브릿지로 자물쇠를 닫는다.
	 */
	REQUEST_DOOR_CLOSE_BY_BRIDGE,

	/**
	 * 뱅크 상태 요청
	 */
	REQUEST_BANK_STATUS_BY_BRIDGE,

	/**
	 * bridge 패스워드 추가
	 */
	REQUEST_SET_PASSCODE_BY_BRIDGE,

	/**
	 * bridge 이전 비밀번호 처리
	 */
	REQUEST_SET_PASSCODE_OLD_BY_BRIDGE,

	/**
	 * bridge 카드 번호 추가 API
	 */
	REQUEST_SET_CARD_NO_BY_BRIDGE,

	/**
	 * bridge OTP 타임 추가
	 */
	REQUEST_SET_OTP_TIME_BY_BRIDGE,

	/**
	 * bridge 일회용 비밀번호 추가
	 */
	REQUEST_SET_1_TIME_PASSCODE_BY_BRIDGE,

	/**
	 * bridge 카드 번호 삭제 API
	 */
	REQUEST_REMOVE_CARD_NO_BY_BRIDGE,

	/**
	 * bridge 비밀번호를 삭제한다.
	 */
	REQUEST_REMOVE_PASSCODE_BY_BRIDGE,

	/**
	 * DEBUG 메시지를 전송한다.
	 */
	PUT_DEBUG_MESSAGE,

	/**
	 * bridge 비밀번호 획득
	 */
	REQUEST_GET_PASSCODE_BY_BRIDGE,

	/**
	 * BRIDGE 존재 여부 확인
	 */
	REQUEST_BRIDGE_EXISTANCE,

	/**
	 * BRIDGE 등록
	 */
	REGISTER_BRIDGE,

	/**
	 * BRIDGE 삭제
	 */
	REMOVE_BRIDGE,

	/**
	 * BRIDGE 목록 획득
	 */
	REQUEST_BRIDGE_LIST,

	/**
	 * BRIDGE 정보 업데이트
	 */
	UPDATE_BRIDGE,

	/**
	 * 마지막 브릿지 커맨드 결과
	 */
	REQUEST_BRIDGE_RESULT,

	/**
	 * 브릿지 정보 request
	 */
	REQUEST_BRIDGE_INFO,

	/**
	 * bridge 펌웨어 업데이트
	 */
	REQUEST_DEVICE_OTA,

	/**
	 * 브릿지 펌웨어 최신화 버젼 가져오기
	 */
	REQUEST_NEW_BRIDGE_FIRMWARE_VER,

	/**
	 * BRIDGE 등록 ( Software Bridge 용 )
	 */
	REGISTER_SW_BRIDGE,

	/**
	 * 자물쇠 브릿지의 Push Token을 갱신한다. ( Software Bridge 용 )
	 */
	UPDATE_SW_BRIDGE_PUSH_TOKEN,

	/**
	 * Bridge Reset
	 */
	REQUEST_BRIDGE_RESET,

	/**
	 * Door 연결
	 */
	REQUEST_CONNECT_DOOR,

	/**
	 * Door 연결 해제
	 */
	REQUEST_DISCONNECT_DOOR,

	/**
	 * Door status
	 */
	REQUEST_DOOR_STATUS,

	/**
	 * 회원정보 변경, 토스트 메세지 출력
	 */
	UPDATE_MY_USER_INFO_TOAST,

	/**
	 * 도어에서 사용자를 등록한다. , 토스트 메세지 출력
	 */
	ADD_USER_TOAST,

	/**
	 * 미 가입자 초대 삭제, 토스트 메세지 출력
	 */
	REMOVE_USER_ADDITION_TOAST,


}
